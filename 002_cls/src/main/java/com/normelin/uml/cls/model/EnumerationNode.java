/*
 * Node that ClassDiagramFactory makes for ENUMERATION handles that are classifier handles; accept
 * returns visitEnumerationNode's result.
 */
package com.normelin.uml.cls.model;

import com.normelin.uml.model.IClassifierHandle;

/**
 * Node of an enumeration.
 */
public class EnumerationNode extends ClassifierNode {

	public EnumerationNode(IClassifierHandle handle) {
		super(handle);
	}

	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		return visitor.visitEnumerationNode(this);
	}
}
