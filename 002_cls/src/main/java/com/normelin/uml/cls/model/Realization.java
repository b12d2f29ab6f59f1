package com.normelin.uml.cls.model;

import com.normelin.uml.model.RelationshipType;

/**
 * Relationship from a class to an interface it implements.
 */
public class Realization extends Relationship {

	@Override
	public RelationshipType type() {
		return RelationshipType.REALIZATION;
	}

	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		if (visitor.visitRealization(this)) {
			sourceEnd().accept(visitor);
			targetEnd().accept(visitor);
		}
		return true;
	}
}
