package com.normelin.uml.view;

import com.normelin.uml.model.diagram.Node;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.RelativeBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Figure of a connection, with the state the automatic routers of the class diagrams keep on it:
 * whether they route it, whether its bendpoints are being dragged, the key of its group of
 * parallel connections and the corner of the node a self-connection loops around.
 */
public class ConnectionFigure extends PolylineConnection {

	private boolean routed = true;
	private boolean dragged;
	private Object hashKey;
	private Node.Corner selfConnectionCorner = Node.Corner.BOTTOM_RIGHT;

	/**
	 * True if the automatic routers route this connection: it has no bendpoints of its own and
	 * is connected at both ends.
	 */
	public boolean isRouted() {
		return routed && getSourceAnchor() != null && getTargetAnchor() != null;
	}

	/**
	 * Set before the routing constraint, as the routers read it when the constraint changes.
	 */
	public void setRouted(boolean routed) {
		this.routed = routed;
	}

	/**
	 * True while the user drags one of its bendpoints.
	 */
	public boolean isDragged() {
		return dragged;
	}

	public void setDragged(boolean dragged) {
		this.dragged = dragged;
	}

	/**
	 * The key under which a router filed this connection.
	 */
	public Object hashKey() {
		return hashKey;
	}

	public void setHashKey(Object hashKey) {
		this.hashKey = hashKey;
	}

	public Node.Corner selfConnectionCorner() {
		return selfConnectionCorner;
	}

	/**
	 * A change routes the connection again; null keeps the current corner.
	 */
	public void setSelfConnectionCorner(Node.Corner selfConnectionCorner) {
		if (selfConnectionCorner != null && selfConnectionCorner != this.selfConnectionCorner) {
			this.selfConnectionCorner = selfConnectionCorner;
			revalidate();
		}
	}

	/**
	 * Makes the inner points a router placed the routing constraint, so bendpoint handles and
	 * the next routers of the chain see them. Each point is kept relative to both ends: it moves
	 * along when the nodes move. A constraint already at the inner points is kept: setting it
	 * would route the connection again, and the router would set it again.
	 */
	public void setRoutingConstraintFromPointList() {
		PointList points = getPoints();
		if (isConstraintAt(points)) {
			return;
		}
		Point source = getSourceAnchor().getReferencePoint().getCopy();
		translateToRelative(source);
		Point target = getTargetAnchor().getReferencePoint().getCopy();
		translateToRelative(target);
		List<Bendpoint> bendpoints = new ArrayList<Bendpoint>();
		for (int i = 1; i < points.size() - 1; i++) {
			Point point = points.getPoint(i);
			RelativeBendpoint bendpoint = new RelativeBendpoint(this);
			bendpoint.setRelativeDimensions(point.getDifference(source), point.getDifference(target));
			bendpoint.setWeight(0.5f);
			bendpoints.add(bendpoint);
		}
		setRoutingConstraint(bendpoints);
	}

	private boolean isConstraintAt(PointList points) {
		Object constraint = getRoutingConstraint();
		if (!(constraint instanceof List) || ((List<?>) constraint).size() != Math.max(0, points.size() - 2)) {
			return false;
		}
		List<?> bendpoints = (List<?>) constraint;
		for (int i = 0; i < bendpoints.size(); i++) {
			if (!((Bendpoint) bendpoints.get(i)).getLocation().equals(points.getPoint(i + 1))) {
				return false;
			}
		}
		return true;
	}
}
