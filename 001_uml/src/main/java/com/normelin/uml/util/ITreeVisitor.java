/*
 * Tree visitor: a false from beginVisit skips the node's children.
 */
package com.normelin.uml.util;

public interface ITreeVisitor<T> {

  boolean beginVisit(T node);
  
  void endVisit(T node);
}
