package com.normelin.uml.cls.model;

import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.diagram.ConnectionEnd;

/**
 * Association made by attributes: an end shows the attribute of its classifier whose type is the
 * classifier at the other end. A bidirectional association shows an attribute at both ends.
 */
public class Association extends Relationship implements AssociationDisplayOptions.Provider {

	public static final String PROP_DISPLAY_OPTIONS = "displayOptions";

	private AssociationDisplayOptions displayOptions;

	@Override
	protected AssociationEnd createEnd(ConnectionEnd.Type type) {
		return new AssociationEnd(this, type);
	}

	@Override
	public AssociationEnd sourceEnd() {
		return (AssociationEnd) super.sourceEnd();
	}

	@Override
	public AssociationEnd targetEnd() {
		return (AssociationEnd) super.targetEnd();
	}

	@Override
	public AssociationEnd getEnd(ConnectionEnd.Type type) {
		return (AssociationEnd) super.getEnd(type);
	}

	@Override
	public RelationshipType type() {
		return RelationshipType.ASSOCIATION;
	}

	@Override
	protected String attributeName(RelationshipEnd end) {
		AttributeNode attributeNode = ((AssociationEnd) end).attributeNode();
		return attributeNode == null || attributeNode.model() == null ? null : attributeNode.model().name();
	}

	/**
	 * The association's options; an association without options of its own takes a copy of its
	 * diagram's (or the defaults) on first use.
	 */
	public AssociationDisplayOptions associationDisplayOptions() {
		if (displayOptions == null) {
			ClassDiagram diagram = sourceEnd().node() == null ? null : sourceEnd().node().diagram();
			AssociationDisplayOptions options = diagram == null ? new AssociationDisplayOptions()
					: diagram.associationDisplayOptions().clone();
			options.setParent(this);
			displayOptions = options;
		}
		return displayOptions;
	}

	/**
	 * A null value drops the association's own options, so the next read copies the diagram's.
	 */
	public void setDisplayOptions(AssociationDisplayOptions displayOptions) {
		AssociationDisplayOptions old = this.displayOptions;
		this.displayOptions = displayOptions;
		if (displayOptions != null) {
			displayOptions.setParent(this);
		}
		firePropertyChange(PROP_DISPLAY_OPTIONS, old, displayOptions);
	}

	/**
	 * The only end that shows an attribute, or null when none or both do.
	 */
	AssociationEnd attributeEnd() {
		boolean source = sourceEnd().attributeNode() != null;
		boolean target = targetEnd().attributeNode() != null;
		if (source == target) {
			return null;
		}
		return source ? sourceEnd() : targetEnd();
	}

	/**
	 * True when the other association runs the opposite way between the same two classifiers and
	 * each of the two shows one attribute, so that merged they make one bidirectional association.
	 */
	public boolean complements(Association other) {
		if (other == null || other == this) {
			return false;
		}
		AssociationEnd end = attributeEnd();
		AssociationEnd otherEnd = other.attributeEnd();
		if (end == null || otherEnd == null) {
			return false;
		}
		return end.node() == otherEnd.oppositeEnd().node() && end.oppositeEnd().node() == otherEnd.node();
	}

	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		if (visitor.visitAssociation(this)) {
			sourceEnd().accept(visitor);
			targetEnd().accept(visitor);
		}
		return true;
	}
}
