/*
 * Classifier node for annotation types; apart from construction it only routes visitors to
 * visitAnnotationNode.
 */
package com.normelin.uml.cls.model;

import com.normelin.uml.model.IClassifierHandle;

/**
 * Node of an annotation type.
 */
public class AnnotationNode extends ClassifierNode {

	public AnnotationNode(IClassifierHandle handle) {
		super(handle);
	}

	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		return visitor.visitAnnotationNode(this);
	}
}
