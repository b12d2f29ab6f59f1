package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.MultiplicityNode;
import com.normelin.uml.controller.ElementEditPart;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.gef.GraphicalEditPart;

/**
 * Edit part of the multiplicity of an association end, e.g. "0..*": beside the line where the
 * attribute label of the end is, on the other side of the line. Clicks select the association.
 */
public class AssociationMultiplicityEditPart extends ElementEditPart {

	@Override
	public MultiplicityNode getModel() {
		return (MultiplicityNode) super.getModel();
	}

	@Override
	protected IFigure createFigure() {
		return AssociationLabelEditPart.createLabel();
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	protected void refreshVisuals() {
		((Label) getFigure()).setText(getModel().multiplicity().toString());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(),
				AssociationLabelEditPart.locator(this, getModel(), getModel().end(), AssociationLabelEditPart.DISTANCE_ACROSS));
	}
}
