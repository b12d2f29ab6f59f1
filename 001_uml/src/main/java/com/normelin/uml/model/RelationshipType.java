package com.normelin.uml.model;

/**
 * Kinds of relationship between the nodes of a class diagram.
 */
public enum RelationshipType {
	ASSOCIATION,
	DEPENDENCY,
	GENERALIZATION,
	REALIZATION,
	NESTING
}
