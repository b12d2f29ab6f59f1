package com.normelin.uml.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * General-purpose {@link Iterator} implementation that works for
 * arbitrary tree structures (that is, iterators in which a single non-null root
 * element yields an ordering of that tree's elements).
 * <p/>
 * The iterator performs a depth-first traversal of the tree structure.
 */
public abstract class TreeIterator<E> extends CloneableObject implements
    Iterator<E> {

  /**
   * Children of this iterator's root that have not been started yet.
   */
  private Iterator<E> iterator;

  /**
   * Iterator over the subtree of the child currently in progress, or null before the first child.
   */
  private TreeIterator<E> treeIterator;

  /**
   * Element already fetched but not yet returned. Null means none is pending, so tree elements
   * must be non-null.
   */
  private E nextNode;

  /**
   * Constructor - iterates over the nodes obtained from the "children of this
   * node" iterators beginning with the specified root node
   * 
   * @param root -
   *          the root node of the iteration
   */
  public TreeIterator(E root) {
    init(root);
  }

  private void init(E node) {
    iterator = children(node);
    treeIterator = null;
    // The root is returned first, which gives a pre-order walk.
    nextNode = node;
  }

  /**
   * Return the children of the specified node.
   * 
   * @param node -
   *          a non-null node in the tree.
   * 
   * @return the iterator for children - an empty iterator if the node has no
   *         children.
   */
  public abstract Iterator<E> children(E node);

  public boolean hasNext() {
    // Repeated calls do not advance, because a pending element is kept until next().
    if (nextNode != null)
      return true;
    // The current child's subtree is finished before the next child starts.
    if (treeIterator != null && treeIterator.hasNext()) {
      nextNode = treeIterator.next();
      return true;
    }
    if (!iterator.hasNext())
      return false;

    // Each subtree is walked by a copy of this iterator, so subclass fields carry over, and init
    // resets the copy's traversal state.
    treeIterator = (TreeIterator<E>) clone();
    treeIterator.init(iterator.next());
    nextNode = treeIterator.next(); // the subtree iterator yields its root
                                          // node first.
    return true;
  }

  public E next() {
    if (nextNode == null && (!hasNext()))
      throw new NoSuchElementException();
    final E next = nextNode;
    nextNode = null;
    return next;
  }

  /**
   * Not supported.
   * 
   * @see Iterator#remove()
   */
  public void remove() {
    throw new UnsupportedOperationException();
  }

}
