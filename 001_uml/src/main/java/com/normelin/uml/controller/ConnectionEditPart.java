package com.normelin.uml.controller;

import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.diagram.Connection;
import com.normelin.uml.model.event.EventListener;
import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.util.EclipseHelper;
import com.normelin.uml.view.ConnectionFigure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * Edit part of a connection between two nodes: its figure follows the connection's bendpoints; a
 * connection without bendpoints is left to the automatic routers of the connection layer.
 */
public class ConnectionEditPart extends AbstractConnectionEditPart implements IElementEditPart, EventListener {

	private DiagramEditor editor;

	public void setEditor(DiagramEditor editor) {
		this.editor = editor;
	}

	public DiagramEditor editor() {
		return editor;
	}

	@Override
	public Connection getModel() {
		return (Connection) super.getModel();
	}

	public ConnectionFigure getConnectionFigure() {
		return (ConnectionFigure) getFigure();
	}

	/**
	 * Subclasses add the decorations of their relationship kind to this figure.
	 */
	@Override
	protected IFigure createFigure() {
		return new ConnectionFigure();
	}

	/**
	 * Selection handles at the ends; subclasses that add policies call this first.
	 */
	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
	}

	@Override
	public void activate() {
		if (isActive()) {
			return;
		}
		super.activate();
		getModel().addListener(this);
	}

	@Override
	public void deactivate() {
		if (!isActive()) {
			return;
		}
		getModel().removeListener(this);
		super.deactivate();
	}

	/**
	 * The routed flag is set before the constraint, so the automatic routers see whether they
	 * route the connection when the constraint reaches them.
	 */
	@Override
	protected void refreshVisuals() {
		ConnectionFigure figure = getConnectionFigure();
		Connection connection = getModel();
		figure.setRouted(connection.bendpointCount() == 0);
		if (connection.sourceEnd().node() != null) {
			figure.setSelfConnectionCorner(connection.sourceEnd().node().selfConnectionCorner());
		}
		List<Bendpoint> constraint = new ArrayList<Bendpoint>();
		for (Point bendpoint : connection.bendpoints()) {
			constraint.add(new AbsoluteBendpoint(bendpoint));
		}
		figure.setRoutingConstraint(constraint);
	}

	/**
	 * Model events may come from any thread; the refresh runs in the display thread.
	 */
	public void eventFired(ModelEvent event) {
		EclipseHelper.syncInDisplayThread(new Runnable() {
			public void run() {
				if (isActive()) {
					refresh();
				}
			}
		});
	}
}
