package com.normelin.uml.cls.model;

import com.normelin.uml.model.RelationshipType;

/**
 * Relationship from a classifier to the classifier it extends.
 */
public class Generalization extends Relationship {

	@Override
	public RelationshipType type() {
		return RelationshipType.GENERALIZATION;
	}

	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		if (visitor.visitGeneralization(this)) {
			sourceEnd().accept(visitor);
			targetEnd().accept(visitor);
		}
		return true;
	}
}
