package com.normelin.uml.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the elements of an array; a null array has no elements.
 */
public class ArrayIterator<E> implements Iterator<E> {

  private final E[] array;

  private int index;

  public ArrayIterator(E[] array) {
    this.array = array;
  }

  public boolean hasNext() {
    return array != null && index < array.length;
  }

  public E next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return array[index++];
  }

  /**
   * Not supported: an array has a fixed length.
   */
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
