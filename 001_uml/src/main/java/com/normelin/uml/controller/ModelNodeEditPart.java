/*
 * Edit part for a diagram node that wraps a model element; adapter lookups for that element's type
 * return the element itself.
 */
package com.normelin.uml.controller;

import com.normelin.uml.model.diagram.ModelNode;

public abstract class ModelNodeEditPart extends NodeEditPart {

	@Override
	public ModelNode getModel() {
		return (ModelNode) super.getModel();
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter.isInstance(getModel().model())) {
			return getModel().model();
		}
		return super.getAdapter(adapter);
	}
}
