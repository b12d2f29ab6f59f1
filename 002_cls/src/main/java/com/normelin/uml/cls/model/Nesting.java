package com.normelin.uml.cls.model;

import com.normelin.uml.model.RelationshipType;

/**
 * Relationship from a classifier or package to an element nested in it.
 */
public class Nesting extends Relationship {

	@Override
	public RelationshipType type() {
		return RelationshipType.NESTING;
	}

	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		if (visitor.visitNesting(this)) {
			sourceEnd().accept(visitor);
			targetEnd().accept(visitor);
		}
		return true;
	}
}
