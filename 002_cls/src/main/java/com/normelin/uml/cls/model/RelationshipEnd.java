package com.normelin.uml.cls.model;

import com.normelin.uml.model.diagram.ConnectionEnd;
import com.normelin.uml.model.diagram.LanguageElementNode;
import com.normelin.uml.model.diagram.Node;

/**
 * End of a relationship; its node is a relationship node.
 */
public class RelationshipEnd extends ConnectionEnd {

	public RelationshipEnd(Relationship relationship, ConnectionEnd.Type type) {
		super(relationship, type);
	}

	@Override
	public Relationship connection() {
		return (Relationship) super.connection();
	}

	@Override
	public RelationshipNode node() {
		return (RelationshipNode) super.node();
	}

	/**
	 * The node must be a relationship node.
	 */
	public void setNode(LanguageElementNode node) {
		setNode((Node) node);
	}

	@Override
	public void setNode(Node node) {
		if (node != null && !(node instanceof RelationshipNode)) {
			throw new IllegalArgumentException(node + " is no relationship node");
		}
		super.setNode(node);
	}

	@Override
	public RelationshipEnd oppositeEnd() {
		return (RelationshipEnd) super.oppositeEnd();
	}

	/**
	 * Visits this end and what it shows.
	 */
	public boolean accept(ClassDiagramVisitor visitor) {
		return visitor.visitRelationshipEnd(this);
	}
}
