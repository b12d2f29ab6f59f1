package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.PackageNode;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Edit part of a package node: a folder, a tab above the box with the package's name.
 */
public class PackageEditPart extends RelationshipNodeEditPart {

	/**
	 * Height of the folder's tab.
	 */
	private static final int TAB_HEIGHT = 8;

	/**
	 * Width of the tab, as a fraction of the folder's width.
	 */
	private static final double TAB_WIDTH = 0.4;

	@Override
	public PackageNode getModel() {
		return (PackageNode) super.getModel();
	}

	@Override
	protected String stereotype() {
		return null;
	}

	/**
	 * The tab and the box filled with the background; the border outlines them.
	 */
	@Override
	protected IFigure createNodeFigure() {
		return new Figure() {
			@Override
			protected void paintFigure(Graphics graphics) {
				Rectangle bounds = getBounds();
				graphics.setBackgroundColor(getBackgroundColor());
				graphics.fillRectangle(tab(bounds));
				graphics.fillRectangle(body(bounds));
			}
		};
	}

	@Override
	protected Border createBorder() {
		return new AbstractBorder() {
			public Insets getInsets(IFigure figure) {
				return new Insets(TAB_HEIGHT + 1, 1, 1, 1);
			}

			public void paint(IFigure figure, Graphics graphics, Insets insets) {
				Rectangle bounds = getPaintRectangle(figure, insets);
				graphics.setForegroundColor(figure.getForegroundColor());
				Rectangle tab = tab(bounds);
				graphics.drawRectangle(tab.x, tab.y, tab.width - 1, tab.height);
				Rectangle body = body(bounds);
				graphics.drawRectangle(body.x, body.y, body.width - 1, body.height - 1);
			}
		};
	}

	private static Rectangle tab(Rectangle bounds) {
		return new Rectangle(bounds.x, bounds.y, (int) (bounds.width * TAB_WIDTH), TAB_HEIGHT);
	}

	private static Rectangle body(Rectangle bounds) {
		return new Rectangle(bounds.x, bounds.y + TAB_HEIGHT, bounds.width, bounds.height - TAB_HEIGHT);
	}
}
