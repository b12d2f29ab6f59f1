package com.normelin.uml.cls.model;

import com.normelin.uml.model.RelationshipType;

/**
 * Relationship from a classifier to a classifier its operations use.
 */
public class Dependency extends Relationship {

	@Override
	public RelationshipType type() {
		return RelationshipType.DEPENDENCY;
	}

	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		if (visitor.visitDependency(this)) {
			sourceEnd().accept(visitor);
			targetEnd().accept(visitor);
		}
		return true;
	}
}
