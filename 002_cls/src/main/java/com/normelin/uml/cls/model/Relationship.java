package com.normelin.uml.cls.model;

import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.RelationshipCandidate;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.diagram.Connection;
import com.normelin.uml.model.diagram.ConnectionEnd;
import com.normelin.uml.util.IKeyFactory;

import java.util.Arrays;

/**
 * A relationship between two relationship nodes of a class diagram. Attaching it adds it to both
 * end nodes, whose edit parts then show it; each end node also hears of it as an "end" change.
 */
public abstract class Relationship extends Connection {

	/**
	 * Name of the structure event both end nodes fire when the relationship is attached or
	 * detached.
	 */
	public static final String PROP_END = "end";

	@Override
	protected RelationshipEnd createEnd(ConnectionEnd.Type type) {
		return new RelationshipEnd(this, type);
	}

	@Override
	public RelationshipEnd sourceEnd() {
		return (RelationshipEnd) super.sourceEnd();
	}

	@Override
	public RelationshipEnd targetEnd() {
		return (RelationshipEnd) super.targetEnd();
	}

	@Override
	public RelationshipEnd getEnd(ConnectionEnd.Type type) {
		return (RelationshipEnd) super.getEnd(type);
	}

	/**
	 * The kind of this relationship.
	 */
	public abstract RelationshipType type();

	/**
	 * Visits the relationship and then its ends.
	 */
	public abstract boolean accept(ClassDiagramVisitor visitor);

	/**
	 * The candidate the code of the given end's element must still offer for this relationship:
	 * from that end's node to the opposite end's node (for associations, through the attribute
	 * shown at that end).
	 */
	public RelationshipCandidate candidate(ConnectionEnd.Type endType) {
		RelationshipEnd end = getEnd(endType);
		RelationshipEnd opposite = getEnd(endType.opposite());
		return new RelationshipCandidate(type(), identifier(end), identifier(opposite), attributeName(end));
	}

	/**
	 * The name of the attribute that makes this relationship at the end; null for all but
	 * associations.
	 */
	protected String attributeName(RelationshipEnd end) {
		return null;
	}

	private static LanguageElementIdentifier identifier(RelationshipEnd end) {
		return end.node() == null ? null : end.node().model().identifier();
	}

	@Override
	public void attach() {
		super.attach();
		sourceEnd().node().fireStructureAdd(PROP_END, this);
		if (targetEnd().node() != sourceEnd().node()) {
			targetEnd().node().fireStructureAdd(PROP_END, this);
		}
	}

	@Override
	public void detach() {
		super.detach();
		sourceEnd().node().fireStructureRemove(PROP_END, this);
		if (targetEnd().node() != sourceEnd().node()) {
			targetEnd().node().fireStructureRemove(PROP_END, this);
		}
	}

	/**
	 * What tells relationships apart in a set (KeyFactory): the kind and, per end, the element and
	 * the attribute. Associations are told apart without regard to direction, so a bidirectional
	 * association found from either end has one key.
	 */
	Object key() {
		Object source = Arrays.asList(identifier(sourceEnd()), attributeName(sourceEnd()));
		Object target = Arrays.asList(identifier(targetEnd()), attributeName(targetEnd()));
		if (type() == RelationshipType.ASSOCIATION) {
			return Arrays.asList(type(), new java.util.HashSet<Object>(Arrays.asList(source, target)));
		}
		return Arrays.asList(type(), source, target);
	}

	/**
	 * Keys relationships for a KeySet: two relationships of the same kind between the same
	 * elements (through the same attributes) have equal keys.
	 */
	public static class KeyFactory implements IKeyFactory {

		public Object getKey(Object element) {
			return element instanceof Relationship ? ((Relationship) element).key() : element;
		}
	}
}
