package com.normelin.uml.model;

/**
 * Marks the options that control how an element is displayed.
 */
public interface DisplayOptions {
}
