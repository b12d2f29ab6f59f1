package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.Dependency;
import com.normelin.uml.view.ConnectionFigure;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineDecoration;

/**
 * Edit part of a dependency: a dashed line from the dependent element to the one it depends on,
 * ending in an open arrow.
 */
public class DependencyEditPart extends RelationshipEditPart {

	@Override
	public Dependency getModel() {
		return (Dependency) super.getModel();
	}

	@Override
	protected IFigure createFigure() {
		ConnectionFigure figure = (ConnectionFigure) super.createFigure();
		figure.setLineStyle(Graphics.LINE_DASH);
		figure.setTargetDecoration(createArrow());
		return figure;
	}

	/**
	 * The open arrow of dependencies and navigable association ends.
	 */
	static PolylineDecoration createArrow() {
		PolylineDecoration arrow = new PolylineDecoration();
		arrow.setTemplate(PolylineDecoration.TRIANGLE_TIP);
		arrow.setScale(10, 5);
		return arrow;
	}
}
