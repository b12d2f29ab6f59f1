package com.normelin.uml.controller.request;

import org.eclipse.gef.Request;

/**
 * Request that carries the label of the command it is to produce (shown by undo and redo).
 */
public class LabeledRequest extends Request {

	private final String label;

	public LabeledRequest(Object type, String label) {
		super(type);
		this.label = label;
	}

	public String label() {
		return label;
	}
}
