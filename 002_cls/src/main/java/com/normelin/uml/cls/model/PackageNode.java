/*
 * Node that ClassDiagramFactory makes for PACKAGE handles, with no classifier check; accept
 * returns visitPackageNode's result.
 */
package com.normelin.uml.cls.model;

import com.normelin.uml.model.ILanguageElementHandle;

/**
 * Node of a package.
 */
public class PackageNode extends RelationshipNode {

	public PackageNode(ILanguageElementHandle handle) {
		super(handle);
	}

	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		return visitor.visitPackageNode(this);
	}
}
