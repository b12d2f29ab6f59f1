package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.ComponentNode;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Edit part of a component node: a box with the stereotype "component" and the component symbol
 * in its upper right corner.
 */
public class ComponentEditPart extends RelationshipNodeEditPart {

	/**
	 * Size of the component symbol and its distance from the box's edges.
	 */
	private static final int SYMBOL_WIDTH = 10;
	private static final int SYMBOL_HEIGHT = 12;
	private static final int SYMBOL_MARGIN = 4;

	@Override
	public ComponentNode getModel() {
		return (ComponentNode) super.getModel();
	}

	@Override
	protected String stereotype() {
		return "component";
	}

	/**
	 * Room for the symbol on both sides, so the labels stay centred and clear of it.
	 */
	@Override
	protected Border createBorder() {
		int margin = SYMBOL_WIDTH + SYMBOL_MARGIN;
		return new CompoundBorder(super.createBorder(), new MarginBorder(0, margin, 0, margin));
	}

	/**
	 * The box with the symbol: a rectangle with two small bars across its left edge.
	 */
	@Override
	protected IFigure createNodeFigure() {
		Figure figure = new Figure() {
			@Override
			protected void paintFigure(Graphics graphics) {
				super.paintFigure(graphics);
				Rectangle bounds = getBounds();
				int x = bounds.right() - SYMBOL_MARGIN - SYMBOL_WIDTH;
				int y = bounds.y + SYMBOL_MARGIN;
				graphics.setForegroundColor(getForegroundColor());
				graphics.drawRectangle(x, y, SYMBOL_WIDTH, SYMBOL_HEIGHT);
				for (int bar = 0; bar < 2; bar++) {
					Rectangle rectangle = new Rectangle(x - SYMBOL_WIDTH / 3, y + 2 + bar * SYMBOL_HEIGHT / 2, SYMBOL_WIDTH * 2 / 3, 3);
					graphics.setBackgroundColor(getBackgroundColor());
					graphics.fillRectangle(rectangle);
					graphics.drawRectangle(rectangle);
				}
			}
		};
		figure.setOpaque(true);
		return figure;
	}
}
