package com.normelin.uml.util;

import java.util.Iterator;

/**
 * Iterator that simply delegates to a given iterator.  Also provides access to the
 * current element.
 */
public class DelegatingIterator<E> implements Iterator<E> {

  private final Iterator<E> delegate;
  
  /**
   * Null until the first next(). remove() does not clear it.
   */
  protected E current;
  
  public DelegatingIterator(Iterator<E> delegate) {
    this.delegate = delegate;
  }
  
  public Iterator<E> delegate() {
    return this.delegate;
  }
  
  public boolean hasNext() {
    return delegate.hasNext();
  }

  public E next() {
    this.current = delegate.next();
    return this.current;
  }

  /**
   * Forwarded as is, so the delegate decides whether removal is supported.
   */
  public void remove() {
    delegate.remove();
  }

}
