package com.normelin.uml.controller;

import com.normelin.uml.model.diagram.Diagram;
import com.normelin.uml.model.event.ModelEvent;

import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

/**
 * Edit part of the diagram, the contents of the viewer: its children are the diagram's nodes,
 * laid out freely on an endless layer.
 */
public class DiagramEditPart extends ElementEditPart {

	@Override
	public Diagram getModel() {
		return (Diagram) super.getModel();
	}

	@Override
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setLayoutManager(new FreeformLayout());
		layer.setBorder(new MarginBorder(NodeEditPart.MARGIN / 2));
		return layer;
	}

	/**
	 * The diagram itself cannot be deleted; subclasses add their layout policy after this one.
	 */
	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
	}

	@Override
	protected List<?> getModelChildren() {
		return getModel().nodes();
	}

	/**
	 * Nodes added or removed: the children, then the connections of every node, as connections
	 * to or from a removed node go with it.
	 */
	@Override
	protected void modelChange(ModelEvent event) {
		refreshVisuals();
		if (event.getType() != ModelEvent.Type.CHANGE) {
			refreshChildren();
			for (Object child : getChildren()) {
				if (child instanceof NodeEditPart) {
					((NodeEditPart) child).refreshConnections();
				}
			}
		}
	}
}
