package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.controller.policy.ConnectionBendpointEditPolicy;
import com.normelin.uml.cls.controller.policy.ConnectionEditPolicy;
import com.normelin.uml.cls.model.Realization;
import com.normelin.uml.view.ConnectionFigure;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;

/**
 * Edit part of a realization: a dashed line from the implementing classifier to the interface,
 * ending in a hollow triangle at the interface.
 */
public class RealizationEditPart extends com.normelin.uml.controller.ConnectionEditPart {

	@Override
	public Realization getModel() {
		return (Realization) super.getModel();
	}

	@Override
	protected IFigure createFigure() {
		ConnectionFigure figure = (ConnectionFigure) super.createFigure();
		figure.setLineStyle(Graphics.LINE_DASH);
		figure.setTargetDecoration(GeneralizationEditPart.createTriangle());
		return figure;
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.CONNECTION_ROLE, new ConnectionEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new ConnectionBendpointEditPolicy());
	}
}
