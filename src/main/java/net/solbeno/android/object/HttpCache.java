/*
 * Process-wide string-to-string map guarded by the class lock; put drops one entry whenever more
 * than 10 are held, keeping at most 11.
 */
package net.solbeno.android.object;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HttpCache {
	private static HashMap<String, String> map = new HashMap<String, String>(); 
	
	public static void clear() {
		synchronized (HttpCache.class) {
			map.clear();
		}
	}
	
	public static String get(String key) {
		synchronized (HttpCache.class) {
			if(map.containsKey(key))
				return map.get(key);
		}
		
		return null;
	}
	
	public static void put(String key, String value) {
		synchronized (HttpCache.class) {
			if(map.size() > 10) {
				Set<String> keys = map.keySet();
				Iterator i = keys.iterator();
				// Hash order decides this key, not insertion age.
				String firstKey = (String) i.next();
				map.remove(firstKey);
			}
			
			map.put(key, value);
		}
	}

}
