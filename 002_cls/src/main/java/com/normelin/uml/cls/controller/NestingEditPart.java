package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.Nesting;
import com.normelin.uml.view.ConnectionFigure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RotatableDecoration;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Edit part of a nesting: a solid line from the enclosing element to the nested one, starting
 * with a circled cross at the enclosing element.
 */
public class NestingEditPart extends RelationshipEditPart {

	@Override
	public Nesting getModel() {
		return (Nesting) super.getModel();
	}

	@Override
	protected IFigure createFigure() {
		ConnectionFigure figure = (ConnectionFigure) super.createFigure();
		figure.setSourceDecoration(new NestingDecoration());
		return figure;
	}

	/**
	 * A circle with a cross inside, touching the end of the line and lying on it.
	 */
	private static class NestingDecoration extends Figure implements RotatableDecoration {

		private static final int RADIUS = 6;

		private final Point location = new Point();
		private final Point reference = new Point();

		NestingDecoration() {
			setBackgroundColor(ColorConstants.white);
			setSize(2 * RADIUS + 1, 2 * RADIUS + 1);
		}

		@Override
		public void setLocation(Point location) {
			this.location.setLocation(location);
			place();
		}

		public void setReferencePoint(Point reference) {
			this.reference.setLocation(reference);
			place();
		}

		/**
		 * The centre lies one radius from the line's end, towards the reference point.
		 */
		private void place() {
			double dx = reference.x - location.x;
			double dy = reference.y - location.y;
			double length = Math.sqrt(dx * dx + dy * dy);
			int x = location.x;
			int y = location.y;
			if (length > 0) {
				x += (int) Math.round(dx * RADIUS / length);
				y += (int) Math.round(dy * RADIUS / length);
			}
			setBounds(new Rectangle(x - RADIUS, y - RADIUS, 2 * RADIUS + 1, 2 * RADIUS + 1));
		}

		@Override
		protected void paintFigure(Graphics graphics) {
			Rectangle bounds = getBounds();
			Point centre = bounds.getCenter();
			graphics.setBackgroundColor(getBackgroundColor());
			graphics.fillOval(bounds.x, bounds.y, 2 * RADIUS, 2 * RADIUS);
			graphics.setForegroundColor(getForegroundColor());
			graphics.drawOval(bounds.x, bounds.y, 2 * RADIUS, 2 * RADIUS);
			graphics.drawLine(centre.x - RADIUS, centre.y, centre.x + RADIUS, centre.y);
			graphics.drawLine(centre.x, centre.y - RADIUS, centre.x, centre.y + RADIUS);
		}
	}
}
