package com.normelin.uml.util.collection;

import com.normelin.uml.util.DelegatingIterator;

import java.util.ListIterator;

/**
 * List iterator that delegates to a given list iterator. Also provides access to the current
 * element: the one last returned by next() or previous(), or last given to set().
 */
public class DelegatingListIterator<E> extends DelegatingIterator<E> implements ListIterator<E> {

  public DelegatingListIterator(ListIterator<E> delegate) {
    super(delegate);
  }

  public ListIterator<E> delegate() {
    return (ListIterator<E>) super.delegate();
  }

  public boolean hasPrevious() {
    return delegate().hasPrevious();
  }

  public E previous() {
    this.current = delegate().previous();
    return this.current;
  }

  public int nextIndex() {
    return delegate().nextIndex();
  }

  public int previousIndex() {
    return delegate().previousIndex();
  }

  public void set(E element) {
    delegate().set(element);
    this.current = element;
  }

  public void add(E element) {
    delegate().add(element);
  }
}
