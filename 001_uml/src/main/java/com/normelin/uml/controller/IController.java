package com.normelin.uml.controller;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A controller of the diagram editor (an edit part) that hands out what it controls through
 * getAdapter: the language element handle, the language element itself, a property source.
 */
public interface IController extends IAdaptable {
}
