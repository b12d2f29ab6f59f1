package com.normelin.uml.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Set whose elements are told apart by the keys a {@link IKeyFactory} gives for them rather than
 * by equals: an element whose key is already in the set is not added. Iterates in insertion
 * order.
 */
public class KeySet<E> extends AbstractSet<E> {

  private final IKeyFactory keyFactory;

  private final Map<Object, E> elements = new LinkedHashMap<Object, E>();

  public KeySet(IKeyFactory keyFactory) {
    this.keyFactory = keyFactory;
  }

  @Override
  public boolean add(E element) {
    Object key = keyFactory.getKey(element);
    if (elements.containsKey(key)) {
      return false;
    }
    elements.put(key, element);
    return true;
  }

  @Override
  public boolean contains(Object element) {
    return elements.containsKey(keyFactory.getKey(element));
  }

  @Override
  public boolean remove(Object element) {
    Object key = keyFactory.getKey(element);
    if (!elements.containsKey(key)) {
      return false;
    }
    elements.remove(key);
    return true;
  }

  @Override
  public Iterator<E> iterator() {
    return elements.values().iterator();
  }

  @Override
  public int size() {
    return elements.size();
  }

  @Override
  public void clear() {
    elements.clear();
  }
}
