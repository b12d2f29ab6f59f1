package com.normelin.uml.cls.controller.outline;

import com.normelin.uml.cls.editor.ClassDiagramOutlinePage;
import com.normelin.uml.cls.model.PackageNode;

/**
 * Outline entry of a package node: its name and icon, no children.
 */
public class PackageTreeEditPart extends NodeTreeEditPart {

	public PackageTreeEditPart(PackageNode model, ClassDiagramOutlinePage outlinePage) {
		super(model, outlinePage);
	}

	@Override
	public PackageNode getModel() {
		return (PackageNode) super.getModel();
	}
}
