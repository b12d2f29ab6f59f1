package com.normelin.uml.view;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * A compartment of a node figure (attributes, operations): its children stacked from top to
 * bottom by a {@link StackedLayout}, below a separating line, in the diagram's medium font.
 */
public class CompartmentFigure extends Figure {

	/**
	 * Space around the children, in pixels.
	 */
	private static final int GAP = 2;

	public CompartmentFigure() {
		setLayoutManager(new StackedLayout());
		setBorder(new SeparatorBorder());
		setOpaque(true);
		setFont(Settings.getDiagramFont(SWT.NORMAL, Settings.FONT_SET_MEDIUM));
	}

	/**
	 * A line along the top edge in the figure's foreground colour.
	 */
	private static class SeparatorBorder extends AbstractBorder {

		public Insets getInsets(IFigure figure) {
			return new Insets(1 + GAP, 2 * GAP, GAP, 2 * GAP);
		}

		public void paint(IFigure figure, Graphics graphics, Insets insets) {
			Rectangle area = getPaintRectangle(figure, insets);
			graphics.setForegroundColor(figure.getForegroundColor());
			graphics.drawLine(area.x, area.y, area.right() - 1, area.y);
		}
	}
}
