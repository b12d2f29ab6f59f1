package com.normelin.uml.model;

/**
 * Relationship candidate factory for associations. It also tells which attribute types, although
 * not generic collections, still make an association.
 */
public interface IAssociationCandidateFactory {

	/**
	 * True when an attribute of the given type name, in the given project, makes an association
	 * without being a generic collection of the associated type.
	 */
	boolean supportsNonGenericAssociation(String projectName, String typeName);
}
