package com.normelin.uml.model;

import java.util.Collection;
import java.util.Map;

/**
 * Handle of a classifier (class, interface, enumeration, annotation) with its features.
 */
public interface IClassifierHandle extends ILanguageElementHandle {

	AttributeList attributes();

	/**
	 * The attribute with the given name, or null.
	 */
	Attribute attribute(String name);

	OperationList operations();

	/**
	 * The operation with the given signature (Operation.signature()), or null.
	 */
	Operation operation(String signature);

	Collection<IClassifierHandle> getSuperClassifiers();

	/**
	 * The relationship candidate factories of this classifier, by relationship type; the value for
	 * ASSOCIATION is an IAssociationCandidateFactory.
	 */
	Map<RelationshipType, Object> relationshipCandidateFactories();

	void openInEditor();

	void openTypeHierarchy();
}
