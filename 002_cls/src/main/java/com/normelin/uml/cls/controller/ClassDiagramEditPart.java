package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.controller.policy.DiagramLayoutEditPolicy;
import com.normelin.uml.cls.controller.policy.NodeDisplayEditPolicy;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.controller.DiagramEditPart;
import com.normelin.uml.model.event.ModelEvent;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;

/**
 * Edit part of a class diagram: places, adds (from the type dialog or dropped from the workbench)
 * and lays out its nodes, and takes the diagram's own settings (icons, the display options new
 * nodes start from, the relationships added by themselves, the automatic image).
 */
public class ClassDiagramEditPart extends DiagramEditPart {

	@Override
	public ClassDiagram getModel() {
		return (ClassDiagram) super.getModel();
	}

	@Override
	public ClassDiagramEditor editor() {
		return (ClassDiagramEditor) super.editor();
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new DiagramLayoutEditPolicy());
		installEditPolicy(NodeDisplayEditPolicy.DISPLAY_ROLE, new NodeDisplayEditPolicy());
	}

	/**
	 * Showing icons or not changes the icons and colours of every node.
	 */
	@Override
	protected void modelChange(ModelEvent event) {
		super.modelChange(event);
		if (event.getType() == ModelEvent.Type.CHANGE && ClassDiagram.PROP_SHOW_ICONS.equals(event.attribute())) {
			for (Object child : getChildren()) {
				((EditPart) child).refresh();
			}
		}
	}
}
