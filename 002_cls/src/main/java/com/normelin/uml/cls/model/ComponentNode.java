package com.normelin.uml.cls.model;

import com.normelin.uml.model.ILanguageElementHandle;

/**
 * Node of a component (a project or library of packages).
 */
public class ComponentNode extends RelationshipNode {

	public ComponentNode(ILanguageElementHandle handle) {
		super(handle);
	}

	@Override
	public boolean accept(ClassDiagramVisitor visitor) {
		return visitor.visitComponentNode(this);
	}
}
