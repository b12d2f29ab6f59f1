package com.normelin.uml.controller.request;

import org.eclipse.gef.requests.CreationFactory;

/**
 * Creation factory for an object that already exists (a language element picked in a dialog, a
 * selection dropped on the diagram); the object type tells the edit policies what it is.
 */
public class DefaultCreationFactory implements CreationFactory {

	private final Object newObject;
	private final String objectType;

	public DefaultCreationFactory(Object newObject, String objectType) {
		this.newObject = newObject;
		this.objectType = objectType;
	}

	public Object getNewObject() {
		return newObject;
	}

	public Object getObjectType() {
		return objectType;
	}
}
