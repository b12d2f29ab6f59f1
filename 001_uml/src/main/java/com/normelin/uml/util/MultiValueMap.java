package com.normelin.uml.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map from a key to a list of values, kept in the order they were put. A value is held at most
 * once per key.
 */
public class MultiValueMap<K, V> {

  private final Map<K, List<V>> map = new HashMap<K, List<V>>();

  /**
   * Adds the value to the key's list unless it is there already, and returns its index in that
   * list.
   */
  public int put(K key, V value) {
    List<V> values = map.get(key);
    if (values == null) {
      values = new ArrayList<V>();
      map.put(key, values);
    }
    int index = values.indexOf(value);
    if (index != -1) {
      return index;
    }
    values.add(value);
    return values.size() - 1;
  }

  /**
   * The key's list itself (later puts and removes show in it), or null if the key has no values.
   */
  public List<V> get(Object key) {
    return map.get(key);
  }

  public boolean containsValue(Object key, V value) {
    List<V> values = map.get(key);
    return values != null && values.contains(value);
  }

  /**
   * Index of the value in the key's list, or -1.
   */
  public int indexOf(Object key, V value) {
    List<V> values = map.get(key);
    return values == null ? -1 : values.indexOf(value);
  }

  /**
   * Removes the value from the key's list; the key goes when its list is empty.
   */
  public void remove(Object key, V value) {
    List<V> values = map.get(key);
    if (values == null) {
      return;
    }
    values.remove(value);
    if (values.isEmpty()) {
      map.remove(key);
    }
  }
}
