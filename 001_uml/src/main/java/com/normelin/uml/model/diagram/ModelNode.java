package com.normelin.uml.model.diagram;

/**
 * A node that shows a model object (a language element handle, an attribute, ...).
 */
public class ModelNode extends Node {

	private final Object model;

	public ModelNode(Object model) {
		this.model = model;
	}

	public Object model() {
		return model;
	}

	@Override
	protected String getInfo() {
		return String.valueOf(model);
	}
}
