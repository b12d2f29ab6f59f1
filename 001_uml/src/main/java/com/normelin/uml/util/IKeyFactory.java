/*
 * Contract for deriving a key object from an element.
 */
package com.normelin.uml.util;

public interface IKeyFactory {

  Object getKey(Object element);
}
