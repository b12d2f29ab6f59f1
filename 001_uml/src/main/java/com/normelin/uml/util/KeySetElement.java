/*
 * Contract for objects that expose an object as their key through one method.
 */
package com.normelin.uml.util;

public interface KeySetElement {
    Object key();
}
