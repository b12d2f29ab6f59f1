/*
 * Node that ClassDiagramFactory makes for INTERFACE handles that are classifier handles; accept
 * returns visitInterfaceNode's result.
 */
package com.normelin.uml.cls.model;

import com.normelin.uml.model.IClassifierHandle;

/**
 * Node of an interface.
 */
public class InterfaceNode extends ClassifierNode {

	public InterfaceNode(IClassifierHandle handle) {
		super(handle);
	}

	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		return visitor.visitInterfaceNode(this);
	}
}
