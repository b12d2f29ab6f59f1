package com.normelin.uml.util.collection;

import java.util.ListIterator;

/**
 * List iterator that delegates to a given list iterator. Also provides access to the current
 * element: the one last returned by next() or previous(), or last given to set().
 */
public class DelegatingListIterator<E> implements ListIterator<E> {

  private final ListIterator<E> delegate;

  /**
   * Null until the first next() or previous(). remove() and add() do not clear it.
   */
  protected E current;

  public DelegatingListIterator(ListIterator<E> delegate) {
    this.delegate = delegate;
  }

  public ListIterator<E> delegate() {
    return this.delegate;
  }

  public boolean hasNext() {
    return delegate.hasNext();
  }

  public E next() {
    this.current = delegate.next();
    return this.current;
  }

  public boolean hasPrevious() {
    return delegate.hasPrevious();
  }

  public E previous() {
    this.current = delegate.previous();
    return this.current;
  }

  public int nextIndex() {
    return delegate.nextIndex();
  }

  public int previousIndex() {
    return delegate.previousIndex();
  }

  public void remove() {
    delegate.remove();
  }

  public void set(E element) {
    delegate.set(element);
    this.current = element;
  }

  public void add(E element) {
    delegate.add(element);
  }
}
