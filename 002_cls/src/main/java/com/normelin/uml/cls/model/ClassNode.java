/*
 * Node that ClassDiagramFactory makes for CLASS handles; accept returns the result of the
 * visitor's visitClassNode.
 */
package com.normelin.uml.cls.model;

import com.normelin.uml.model.IClassifierHandle;

/**
 * Node of a class.
 */
public class ClassNode extends ClassifierNode {

	public ClassNode(IClassifierHandle handle) {
		super(handle);
	}

	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		return visitor.visitClassNode(this);
	}
}
