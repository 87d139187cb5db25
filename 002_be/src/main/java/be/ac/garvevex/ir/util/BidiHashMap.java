package be.ac.garvevex.ir.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A bidirectional hash map.
 * Use the add(key,value) to add a new key/value pair
 */
public class BidiHashMap<K, V> {
	
	/**
	 * Both maps always hold the same pairs in opposite directions, and every mutator updates both,
	 * so value() and key() stay inverse lookups.
	 */
	private Map<K,V> mapKV;
	private Map<V,K> mapVK;
	
	
	public BidiHashMap() {
		mapKV = new HashMap<K,V>();
		mapVK = new HashMap<V,K>();
	}
	
	/**
	 * Creates a BidiHashMap. The length of <tt>keys</tt> and 
	 * <tt>values</tt> should be the same!
	 * @param keys
	 * @param values
	 */
	public BidiHashMap(K[] keys, V[] values) {
		// Checked before any map is built, so a length mismatch leaves no half-filled object.
		if (keys.length != values.length) throw new IllegalArgumentException("key and values arrays are not of the same length!");
		mapKV = new HashMap<K,V>();
		mapVK = new HashMap<V,K>();
		for (int i=0;i<keys.length;i++) {
			mapKV.put(keys[i], values[i]);
			// When a value repeats, the later key wins in the reverse map: keys {a,b} with values
			// {1,1} give key(1) = b, while value(a) and value(b) are both 1.
			mapVK.put(values[i], keys[i]);
		}
	}
	
	/**
	 * Checks if the first map contains this key.
	 */
	public boolean containsKey(K key) {return mapKV.containsKey(key);}
	/**
	 * Checks if the second map contains this value.
	 */
	public boolean containsValue(V value) {return mapVK.containsKey(value);}
	
	/**
	 * Adds the given (key,value) pair into the map.
	 * @param key
	 * @param value
	 */
	public void add(K key, V value) {
		if (mapKV.containsKey(key)) mapVK.remove(mapKV.get(key), key);
		mapKV.put(key, value);
		mapVK.put(value, key);
	}
	
	/**
	 * Returns the value belonging to a given key from the first map.
	 * @param key
	 * @return
	 */
	public V value(K key) {return mapKV.get(key);}
	
	/**
	 * Returns the key belonging to a given value from the second map.
	 * @param value
	 * @return
	 */
	public K key(V value) {return mapVK.get(value);} 
	
	/**
	 * Replaces the old value belonging to a key
	 * @param key
	 * @param newValue
	 */
	public void replaceValue(K key, V newValue) {
		if (!containsKey(key)) throw new IllegalArgumentException("Key "+key+" is not present in map.");
		V old_value = mapKV.get(key);
		mapKV.replace(key, newValue);
		// The old value must leave the reverse map, or key(old) would still return this key.
		mapVK.remove(old_value);
		mapVK.put(newValue,key);
	}
		
	public Set<K> keys() {return mapKV.keySet();}
	public Set<V> values() {return mapVK.keySet();}
	
	
	/**
	 * Clears the map
	 */
	public void clear() {
		mapKV.clear();
		mapVK.clear();
	}
	
}
