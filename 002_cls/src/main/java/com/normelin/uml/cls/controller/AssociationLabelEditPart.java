package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.cls.model.AttributeNode;
import com.normelin.uml.controller.ElementEditPart;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.diagram.ConnectionEnd;
import com.normelin.uml.model.diagram.Node;
import com.normelin.uml.view.Settings;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionEndpointLocator;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.SWT;

/**
 * Edit part of the attribute label of an association end: the visibility marker and name of the
 * attribute that makes the end, beside the line at the opposite end (the end the attribute
 * refers to), on the one side of the line; the multiplicity goes on the other. A label with a
 * position of its own is drawn there. Clicks select the association.
 */
public class AssociationLabelEditPart extends ElementEditPart {

	/**
	 * Distance of a label from the end of the line, along it and across it.
	 */
	static final int DISTANCE_ALONG = 12;
	static final int DISTANCE_ACROSS = 8;

	private Attribute attribute;

	@Override
	public AttributeNode getModel() {
		return (AttributeNode) super.getModel();
	}

	@Override
	protected IFigure createFigure() {
		return createLabel();
	}

	/**
	 * A label beside an association's line, in the diagram's small font.
	 */
	static Label createLabel() {
		Label label = new Label();
		label.setFont(Settings.getDiagramFont(SWT.NORMAL, Settings.FONT_SET_SMALL));
		return label;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	/**
	 * Follows the label node and the attribute it shows (renames).
	 */
	@Override
	public void activate() {
		if (isActive()) {
			return;
		}
		super.activate();
		attribute = getModel().model();
		if (attribute != null) {
			attribute.addListener(this);
		}
	}

	@Override
	public void deactivate() {
		if (!isActive()) {
			return;
		}
		if (attribute != null) {
			attribute.removeListener(this);
		}
		super.deactivate();
	}

	@Override
	protected void refreshVisuals() {
		Attribute attribute = getModel().model();
		StringBuilder text = new StringBuilder();
		if (attribute != null) {
			if (attribute.visibility() != null) {
				text.append(attribute.visibility().symbol());
			}
			text.append(attribute.name());
		}
		((Label) getFigure()).setText(text.toString());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), locator(this, getModel(), getModel().end(), -DISTANCE_ACROSS));
	}

	/**
	 * Where the label of an end goes on the connection of its parent: at the label's own position
	 * if it has one, else near the opposite end of the line, the given distance across it.
	 */
	static Locator locator(AbstractGraphicalEditPart labelEditPart, Node label, AssociationEnd end, int across) {
		final Rectangle position = label.position();
		if (position != null) {
			return new Locator() {
				public void relocate(IFigure target) {
					Dimension size = target.getPreferredSize();
					target.setBounds(new Rectangle(position.x, position.y, size.width, size.height));
				}
			};
		}
		Connection connection = (Connection) ((GraphicalEditPart) labelEditPart.getParent()).getFigure();
		boolean atTarget = end == null || end.oppositeEnd().type() == ConnectionEnd.Type.TARGET;
		ConnectionEndpointLocator locator = new ConnectionEndpointLocator(connection, atTarget);
		locator.setUDistance(DISTANCE_ALONG);
		locator.setVDistance(across);
		return locator;
	}
}
