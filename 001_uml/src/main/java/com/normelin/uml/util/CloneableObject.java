package com.normelin.uml.util;

import com.normelin.uml.UMLException;

/**
 * Base for objects copied with {@link #clone()}, which is public and throws no checked exception.
 */
public abstract class CloneableObject implements Cloneable {

  /**
   * A shallow copy of this object.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new UMLException(e);
    }
  }
}
