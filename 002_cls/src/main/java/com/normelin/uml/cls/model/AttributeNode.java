package com.normelin.uml.cls.model;

import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.diagram.ModelNode;

/**
 * Label of an association end that shows the attribute making the association.
 */
public class AttributeNode extends ModelNode {

	private final ClassifierNode classifierNode;

	/**
	 * @param classifierNode the node of the classifier that holds the attribute
	 * @param attribute the attribute
	 */
	public AttributeNode(ClassifierNode classifierNode, Attribute attribute) {
		super(attribute);
		this.classifierNode = classifierNode;
	}

	@Override
	public Attribute model() {
		return (Attribute) super.model();
	}

	public ClassifierNode classifierNode() {
		return classifierNode;
	}

	/**
	 * The end showing this label, or null.
	 */
	public AssociationEnd end() {
		return getParent() instanceof AssociationEnd ? (AssociationEnd) getParent() : null;
	}
}
