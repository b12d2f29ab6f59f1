package com.normelin.uml.cls.java;

import com.normelin.uml.UMLException;
import com.normelin.uml.util.ArrayIterator;
import com.normelin.uml.util.TreeIterator;

import java.util.Iterator;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/** Iterates through all declared types within a type. */
public class TypeIterator extends TreeIterator<IType> {
  /** Construct a type iterator given a root type. */
  public TypeIterator(IType type) {
    super(type);
  }

  @Override @SuppressWarnings("boxing")
  public Iterator<IType> children(IType node) {
    try {
      // Children are the node's directly declared types; a JavaModelException is wrapped in
      // UMLException.
      return new ArrayIterator<IType>(node.getTypes());
    }
    catch (JavaModelException e) {
      throw new UMLException(e);
    }
  }
}
