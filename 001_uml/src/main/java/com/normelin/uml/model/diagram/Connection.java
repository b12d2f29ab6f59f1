package com.normelin.uml.model.diagram;

import com.normelin.uml.UMLException;
import com.normelin.uml.model.impl.Element;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;

/**
 * A connection between two nodes, routed through bendpoints. It shows on the diagram while it is
 * attached: then each end node lists it among its source or target connections.
 */
public class Connection extends Element {

	public static final String PROP_BENDPOINTS = "bendpoints";
	public static final String PROP_ATTACHED = "attached";

	private final ConnectionEnd sourceEnd;
	private final ConnectionEnd targetEnd;
	private final List<Point> bendpoints = new ArrayList<Point>();
	private boolean attached;

	public Connection() {
		sourceEnd = createEnd(ConnectionEnd.Type.SOURCE);
		targetEnd = createEnd(ConnectionEnd.Type.TARGET);
	}

	/**
	 * Makes the end of the given type; subclasses return their own end type. Called from the
	 * constructor.
	 */
	protected ConnectionEnd createEnd(ConnectionEnd.Type type) {
		return new ConnectionEnd(this, type);
	}

	public ConnectionEnd sourceEnd() {
		return sourceEnd;
	}

	public ConnectionEnd targetEnd() {
		return targetEnd;
	}

	public ConnectionEnd getEnd(ConnectionEnd.Type type) {
		return type == ConnectionEnd.Type.SOURCE ? sourceEnd : targetEnd;
	}

	/**
	 * True when both ends are at the same node.
	 */
	public boolean isSelfConnection() {
		return sourceEnd.node() != null && sourceEnd.node() == targetEnd.node();
	}

	public boolean isAttached() {
		return attached;
	}

	/**
	 * Adds the connection to its end nodes. Both ends need a node; attaching twice is an error.
	 */
	public void attach() {
		if (attached) {
			throw new UMLException(this + " is already attached");
		}
		if (sourceEnd.node() == null || targetEnd.node() == null) {
			throw new UMLException(this + " has an end without node");
		}
		attached = true;
		sourceEnd.node().addConnection(ConnectionEnd.Type.SOURCE, this);
		targetEnd.node().addConnection(ConnectionEnd.Type.TARGET, this);
		firePropertyChange(PROP_ATTACHED, false, true);
	}

	/**
	 * Removes the connection from its end nodes; the ends keep their nodes, so attach restores
	 * it. Detaching a detached connection is an error.
	 */
	public void detach() {
		if (!attached) {
			throw new UMLException(this + " is not attached");
		}
		attached = false;
		sourceEnd.node().removeConnection(ConnectionEnd.Type.SOURCE, this);
		targetEnd.node().removeConnection(ConnectionEnd.Type.TARGET, this);
		firePropertyChange(PROP_ATTACHED, true, false);
	}

	/**
	 * The bendpoints in diagram coordinates, from source to target; the live list.
	 */
	public List<Point> bendpoints() {
		return bendpoints;
	}

	public int bendpointCount() {
		return bendpoints.size();
	}

	/**
	 * A copy of the bendpoint at the index, or null when there is none there (a point only the
	 * router made).
	 */
	public Point getBendpoint(int index) {
		if (index < 0 || index >= bendpoints.size()) {
			return null;
		}
		return bendpoints.get(index).getCopy();
	}

	public void insertBendpoint(int index, Point bendpoint) {
		bendpoints.add(index, bendpoint);
		firePropertyChange(PROP_BENDPOINTS, null, bendpoints);
	}

	public void removeBendpoint(int index) {
		Point removed = bendpoints.remove(index);
		firePropertyChange(PROP_BENDPOINTS, removed, bendpoints);
	}

	public void setBendpoint(int index, Point bendpoint) {
		Point old = bendpoints.set(index, bendpoint);
		firePropertyChange(PROP_BENDPOINTS, old, bendpoints);
	}

	@Override
	protected String getInfo() {
		return sourceEnd.node() + " -> " + targetEnd.node();
	}
}
