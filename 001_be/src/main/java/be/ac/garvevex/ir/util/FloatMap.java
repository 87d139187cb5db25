package be.ac.garvevex.ir.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Aids in summing values per object: get("Obj") gives a float with the sum of all values 
 * passed with add("Obj", value);
 */
public class FloatMap<K> {
	/**
	 * Keys never added count as 0 in get.
	 */
	Map<K, Float> counts = new HashMap<K, Float>();
	
	/** Adds value to the value associated with key */
	public void add(K key, final float value) {
		// The first add for a key stores the value itself; later adds sum in float, so large
		// totals lose precision.
		float cnt = (counts.containsKey(key) ? 
				   counts.get(key) : 0) + value;
		counts.put(key, cnt);
	}

	/** Returns the value associated with key */
	public float get(K key) {
		return (counts.containsKey(key) ?
				counts.get(key) :
				0);
	}

	/** Returns whether or not the map contains the key */
	public boolean contains(K key) {
		return counts.containsKey(key);
	}

	/** Returns all keys of the map in ascending alphanumerical order */
	public List<K> sortedKeys() {
		// Uses the same order as CounterMap: String keys are sorted directly, other keys by their
		// toString text.
		return CounterMap.calcSortedKeys(counts.keySet());
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		List<String> keys = new ArrayList<String>();
		Map<String, K> string2key = new HashMap<String, K>();

		for (K key : counts.keySet()) {
			keys.add(key.toString());
			string2key.put(key.toString(), key);
		}
		Collections.sort(keys);
		for (String k : keys) {
			buffer.append(k);
			buffer.append(": ");
			buffer.append(counts.get(string2key.get(k)));
			buffer.append("\n");
		}
		return buffer.toString();
	}
}
