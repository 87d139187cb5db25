package be.ac.garvevex.ir.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Aids in counting objects: get("Obj") gives an int with the number of times you have 
 * called addOne("Obj");
 */
public class CounterMap<K> {
	/**
	 * Keys never added count as 0 in get; any stored count is always at least 1.
	 */
	Map<K, Integer> counts = new HashMap<K, Integer>();
	
	/** Adds 1 to the value associated with key */
	public void addOne(K key) {
		// The first call for a key stores 1, and each later call stores the old count plus 1.
		int cnt = (counts.containsKey(key) ? 
				   counts.get(key) + 1 :
				   1);
		counts.put(key, cnt);
	}

	/** Returns the value associated with key */
	public int get(K key) {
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
		return calcSortedKeys(counts.keySet());
	}
	
	/**
	 * The type of the first element decides the order. If it is a String, the whole list is sorted
	 * as Strings; otherwise keys are ordered by their toString text, so numbers sort as text, e.g.
	 * 10 before 9.
	 */
	public static<K> List<K> calcSortedKeys(Set<K> keys) {
		// An empty set gives a ZeroObjectList rather than a new ArrayList.
		if (keys.size() == 0)
			return new ZeroObjectList<K>();
		List<K> keyList = new ArrayList<K>(keys);
		// in case the array consists of strings: simply sort:
		if (keyList.get(0) instanceof String) {
			Collections.sort((List<String>) keyList); // sort
			return keyList;	
		}
		// if the array consists of objects that are not String (eg numbers):
		List<String> keystrings = new ArrayList<String>();
		Map<String, K> string2key = new HashMap<String, K>();
		
		for (K key: keyList) {
			keystrings.add(key.toString());
			string2key.put(key.toString(), key);
		}
		// sort the keystrings
		Collections.sort(keystrings);
		// now place objects in keyList in alphanumerical order:
		keyList = new ArrayList<K>();
		for (String keystring : keystrings) {
			keyList.add(string2key.get(keystring));
		}
		return keyList;
	}
	
	public String toString() {
		List<String> keys = new ArrayList<String>();
		Map<String, K> string2key = new HashMap<String, K>();

		for (K key : counts.keySet()) {
			keys.add(key.toString());
			string2key.put(key.toString(), key);
		}
		Collections.sort(keys);
		StringBuffer buffer = new StringBuffer();
		for (String k : keys) {
			buffer.append(k);
			buffer.append(": ");
			buffer.append(counts.get(string2key.get(k)));
			buffer.append("\n");
		}
		return buffer.toString();
	}
}
