package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.Generalization;
import com.normelin.uml.view.ConnectionFigure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;

/**
 * Edit part of a generalization: a solid line from the special to the general classifier, ending
 * in a hollow triangle at the general one.
 */
public class GeneralizationEditPart extends RelationshipEditPart {

	@Override
	public Generalization getModel() {
		return (Generalization) super.getModel();
	}

	@Override
	protected IFigure createFigure() {
		ConnectionFigure figure = (ConnectionFigure) super.createFigure();
		figure.setTargetDecoration(createTriangle());
		return figure;
	}

	/**
	 * The hollow triangle of generalizations and realizations.
	 */
	static PolygonDecoration createTriangle() {
		PolygonDecoration triangle = new PolygonDecoration();
		triangle.setTemplate(PolygonDecoration.TRIANGLE_TIP);
		triangle.setScale(12, 6);
		triangle.setBackgroundColor(ColorConstants.white);
		return triangle;
	}
}
