package com.normelin.uml.cls.controller.outline;

import com.normelin.uml.cls.editor.ClassDiagramOutlinePage;
import com.normelin.uml.cls.model.ComponentNode;

/**
 * Outline entry of a component node: its name and icon, no children.
 */
public class ComponentTreeEditPart extends NodeTreeEditPart {

	public ComponentTreeEditPart(ComponentNode model, ClassDiagramOutlinePage outlinePage) {
		super(model, outlinePage);
	}

	@Override
	public ComponentNode getModel() {
		return (ComponentNode) super.getModel();
	}
}
