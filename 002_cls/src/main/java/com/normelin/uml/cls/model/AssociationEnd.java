package com.normelin.uml.cls.model;

import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.diagram.ConnectionEnd;

/**
 * End of an association. The end whose classifier holds the attribute that makes the association
 * shows that attribute (attributeNode) and its multiplicity (multiplicityNode); an end is
 * navigable when the classifier at the opposite end holds such an attribute.
 */
public class AssociationEnd extends RelationshipEnd {

	public static final String PROP_ATTRIBUTE_NODE = "attributeNode";
	public static final String PROP_MULTIPLICITY_NODE = "multiplicityNode";
	public static final String PROP_NAVIGABLE = "navigable";

	private AttributeNode attributeNode;
	private MultiplicityNode multiplicityNode;
	private boolean navigable;

	public AssociationEnd(Association association, ConnectionEnd.Type type) {
		super(association, type);
	}

	@Override
	public Association connection() {
		return (Association) super.connection();
	}

	@Override
	public ClassifierNode node() {
		return (ClassifierNode) super.node();
	}

	@Override
	public AssociationEnd oppositeEnd() {
		return (AssociationEnd) super.oppositeEnd();
	}

	/**
	 * The attribute of this end's classifier with the given name, or null.
	 */
	public Attribute attribute(String name) {
		return node() == null ? null : node().model().attribute(name);
	}

	public AttributeNode attributeNode() {
		return attributeNode;
	}

	/**
	 * Fired on this end and on the association, whose edit part shows the label.
	 */
	public void setAttributeNode(AttributeNode attributeNode) {
		AttributeNode old = this.attributeNode;
		this.attributeNode = attributeNode;
		if (attributeNode != null) {
			attributeNode.setParent(this);
		}
		firePropertyChange(PROP_ATTRIBUTE_NODE, old, attributeNode);
		if (connection() != null) {
			connection().firePropertyChange(PROP_ATTRIBUTE_NODE, old, attributeNode);
		}
	}

	public MultiplicityNode multiplicityNode() {
		return multiplicityNode;
	}

	/**
	 * The multiplicity node afterwards belongs to this end.
	 */
	public void setMultiplicityNode(MultiplicityNode multiplicityNode) {
		MultiplicityNode old = this.multiplicityNode;
		this.multiplicityNode = multiplicityNode;
		if (multiplicityNode != null) {
			multiplicityNode.setParent(this);
		}
		firePropertyChange(PROP_MULTIPLICITY_NODE, old, multiplicityNode);
		if (connection() != null) {
			connection().firePropertyChange(PROP_MULTIPLICITY_NODE, old, multiplicityNode);
		}
	}

	public boolean isNavigable() {
		return navigable;
	}

	public void setNavigable(boolean navigable) {
		boolean old = this.navigable;
		this.navigable = navigable;
		firePropertyChange(PROP_NAVIGABLE, old, navigable);
		if (connection() != null) {
			connection().firePropertyChange(PROP_NAVIGABLE, old, navigable);
		}
	}

	/**
	 * True when this end shows no attribute, or one its classifier no longer has.
	 */
	public boolean isAttributeInvalid() {
		if (attributeNode == null || attributeNode.model() == null || attributeNode.model().name() == null) {
			return true;
		}
		return attribute(attributeNode.model().name()) == null;
	}

	/**
	 * Visits this end, then its attribute and its multiplicity.
	 */
	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		if (visitor.visitAssociationEnd(this)) {
			if (attributeNode != null) {
				visitor.visitAttributeNode(attributeNode);
			}
			if (multiplicityNode != null) {
				visitor.visitMultiplicity(multiplicityNode);
			}
		}
		return true;
	}
}
