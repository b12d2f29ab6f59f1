/*
 * Walks a tree depth-first, calling beginVisit on each node before its children and endVisit after
 * them. A false from beginVisit skips the children, but endVisit still runs for that node.
 */
package com.normelin.uml.util;

import java.util.Collection;

/**
 * Utility class that traverses tree structure using a visitor pattern.
 */
public abstract class TreeWalker<T> extends CloneableObject {

  private T root;

  private ITreeVisitor<T> visitor;

  public TreeWalker(T root, ITreeVisitor<T> visitor) {
    this.root = root;
    this.visitor = visitor;
  }

  public void traverse() {

    if (visitor.beginVisit(root)) {

      for (T child : this.children(root)) {

        // A clone per child leaves this walker's root untouched while recursing.
        TreeWalker<T> walker = (TreeWalker<T>) clone();
        walker.root = child;
        walker.visitor = visitor;

        walker.traverse();
      }
    }

    visitor.endVisit(root);
  }

  protected abstract Collection<T> children(T root);
}
