package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.Realization;
import com.normelin.uml.view.ConnectionFigure;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;

/**
 * Edit part of a realization: a dashed line from the implementing classifier to the interface,
 * ending in a hollow triangle at the interface.
 */
public class RealizationEditPart extends RelationshipEditPart {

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
}
