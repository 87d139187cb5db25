package be.ac.garvevex.ir.util;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Comparator that sorts objects on a numerical score.
 *
 */

public abstract class ComparatorOnScore<T> implements Comparator<T> {
	
	/**
	 * Score cache: score() runs at most once per key as seen by this map. A TreeMap built without
	 * a comparator needs T to be Comparable and matches keys by compareTo; a HashMap matches by
	 * equals/hashCode.
	 */
	final Map<T, Double> scoreMap;
	final boolean descending;
	
	/**
	 * Constructor. The scores are stored in a map, so that the score
	 * of each element is computed only once. This is beneficial for
	 * 'complex' scoring functions when comparing large datasets.
	 * 
	 * @param useHashMap
	 *  If true, the scores are stored in a HashMap (using hashcode as the key),
	 *  otherwise in a TreeMap.
	 * @param descending
	 *  If true, sorts on descending order
	 */
	public ComparatorOnScore(boolean useHashMap, boolean descending) {
		if (useHashMap) 
			this.scoreMap = new HashMap<T, Double>();
		else 
			this.scoreMap = new TreeMap<T, Double>();
		this.descending = descending;
	}
	
	/**
	 * Computing the score. This can be anything, from a simple score
	 * to a VERY complex function (HITS etc...)
	 */
	public abstract double score(T obj);
	
	/**
	 * If your score map is already complete or if you already performed
	 * the complex latency score computations, you can quickly add them 
	 * as follows.
	 */
	public void addScore(T obj, double score) {
		// Seeded scores take precedence: compare() calls score() only for objects missing from the
		// map.
		scoreMap.put(obj, score);
	}

    public int compare(T o1, T o2) {
    	Double score1 = scoreMap.get(o1);
    	if (score1 == null) {
    		score1 = score(o1);
    		scoreMap.put(o1, score1);
    	}
    	Double score2 = scoreMap.get(o2);
    	if (score2 == null) {
    		score2 = score(o2);
    		scoreMap.put(o2, score2);
    	}
    	
    	// Descending swaps the arguments. Double.compare orders NaN above every number and -0.0
    	// below 0.0.
    	if (descending)
    		return Double.compare(score2, score1);
    	
    	return Double.compare(score1, score2);
    }
	
}
