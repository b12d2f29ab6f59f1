package com.normelin.uml.util;

/**
 * Static helpers for names in messages.
 */
public final class Helper {

    private Helper() {
    }

    /**
     * The class name without its package, e.g. "ElementList" for
     * "com.normelin.uml.model.ElementList"; nested classes keep their outer name ("Node$Corner").
     */
    public static String baseClassName(String className) {
        if (className == null) {
            return null;
        }
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public static String baseClassName(Class<?> clazz) {
        return clazz == null ? null : baseClassName(clazz.getName());
    }

    /**
     * Base class name of the object's class; "null" for null.
     */
    public static String baseClassName(Object object) {
        return object == null ? "null" : baseClassName(object.getClass());
    }
}
