package com.normelin.uml.util;

import com.normelin.uml.UMLException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Static reflection helpers; reflection failures are thrown as {@link UMLException}.
 */
public final class ReflectionHelper {

  private ReflectionHelper() {
  }

  /**
   * The field of the class or of one of its superclasses with the given name, made accessible.
   * Throws if there is none or its type cannot be assigned to type.
   */
  public static Field getField(Class<?> clazz, String name, Class<?> type) {
    Field field = findField(clazz, name);
    if (field == null) {
      throw new UMLException("No field " + name + " in " + clazz.getName());
    }
    if (type != null && !type.isAssignableFrom(field.getType())) {
      throw new UMLException("Field " + clazz.getName() + "." + name + " is a " + field.getType().getName()
          + ", not a " + type.getName());
    }
    return field;
  }

  public static Object getFieldValue(Field field, Object object) {
    try {
      field.setAccessible(true);
      return field.get(object);
    } catch (IllegalAccessException e) {
      throw new UMLException(e);
    } catch (RuntimeException e) {
      throw new UMLException("Cannot read " + field, e);
    }
  }

  /**
   * Value of the named field of the object, declared in its class or one of the superclasses.
   */
  public static Object getFieldValue(Object object, String fieldName) {
    Field field = findField(object.getClass(), fieldName);
    if (field == null) {
      throw new UMLException("No field " + fieldName + " in " + object.getClass().getName());
    }
    return getFieldValue(field, object);
  }

  /**
   * A new instance made with the class's no-argument constructor.
   */
  public static <T> T newInstance(Class<T> clazz) {
    try {
      return clazz.getDeclaredConstructor().newInstance();
    } catch (InvocationTargetException e) {
      throw new UMLException("Cannot create " + clazz.getName(), e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new UMLException("Cannot create " + clazz.getName(), e);
    }
  }

  private static Field findField(Class<?> clazz, String name) {
    for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
      try {
        Field field = current.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    return null;
  }
}
