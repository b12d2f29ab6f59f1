package com.normelin.uml.util;

import java.lang.reflect.Method;

/**
 * Static helpers for looking up members of classes.
 */
public final class ClassHelper {

  private ClassHelper() {
  }

  /**
   * The public method (declared or inherited) with the given name and parameter types, or null if
   * the class has none, so that callers can fall back to another method.
   */
  public static Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
    try {
      return clazz.getMethod(name, parameterTypes);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }
}
