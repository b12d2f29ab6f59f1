package com.normelin.uml.model.diagram;

import com.normelin.uml.model.impl.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A diagram node with bounds, the corner its self connections loop around, and the connections
 * attached to it.
 */
public class Node extends Element {

	public static final String PROP_POSITION = "position";
	public static final String PROP_SELF_CONNECTION_CORNER = "selfConnectionCorner";
	public static final String PROP_SOURCE_CONNECTIONS = "sourceConnections";
	public static final String PROP_TARGET_CONNECTIONS = "targetConnections";

	/**
	 * Size of a node that has none of its own yet: the figure takes its preferred size.
	 */
	public static final Dimension NULL_SIZE = new Dimension(-1, -1);

	/**
	 * Corner of the node a self connection loops around. A loop has three bendpoints: the first
	 * beside the corner, the second diagonally off it, the third below or above it.
	 */
	public enum Corner {
		TOP_LEFT(-1, -1),
		TOP_RIGHT(1, -1),
		BOTTOM_LEFT(-1, 1),
		BOTTOM_RIGHT(1, 1);

		private final int x;
		private final int y;

		private Corner(int x, int y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * The corner point of the bounds.
		 */
		public Point getLocation(Rectangle bounds) {
			return new Point(x < 0 ? bounds.x : bounds.x + bounds.width, y < 0 ? bounds.y : bounds.y + bounds.height);
		}

		/**
		 * Horizontal direction (1 or -1) of loop bendpoint 0, 1 or 2 from the corner: outwards,
		 * except the last, which comes back over the node.
		 */
		public int signX(int bendpoint) {
			return bendpoint == 2 ? -x : x;
		}

		/**
		 * Vertical direction (1 or -1) of loop bendpoint 0, 1 or 2 from the corner: the first lies
		 * beside the node, the others outwards.
		 */
		public int signY(int bendpoint) {
			return bendpoint == 0 ? -y : y;
		}
	}

	private Rectangle position;
	private Corner selfConnectionCorner;
	private List<Connection> sourceConnections = new ArrayList<Connection>();
	private List<Connection> targetConnections = new ArrayList<Connection>();

	/**
	 * The bounds in diagram coordinates; width and height -1 for a node sized by its figure. Null
	 * until the node is placed.
	 */
	public Rectangle position() {
		return position;
	}

	public void setPosition(Rectangle position) {
		Rectangle oldPosition = this.position;
		this.position = position;
		firePropertyChange(PROP_POSITION, oldPosition, position);
	}

	/**
	 * BOTTOM_RIGHT unless another corner was set.
	 */
	public Corner selfConnectionCorner() {
		return selfConnectionCorner == null ? Corner.BOTTOM_RIGHT : selfConnectionCorner;
	}

	public void setSelfConnectionCorner(Corner selfConnectionCorner) {
		Corner oldCorner = this.selfConnectionCorner;
		this.selfConnectionCorner = selfConnectionCorner;
		firePropertyChange(PROP_SELF_CONNECTION_CORNER, oldCorner, selfConnectionCorner);
	}

	/**
	 * The attached connections starting at this node; read-only.
	 */
	public List<Connection> sourceConnections() {
		return Collections.unmodifiableList(sourceConnections);
	}

	/**
	 * The attached connections ending at this node; read-only.
	 */
	public List<Connection> targetConnections() {
		return Collections.unmodifiableList(targetConnections);
	}

	void addConnection(ConnectionEnd.Type type, Connection connection) {
		connections(type).add(connection);
		fireStructureAdd(type == ConnectionEnd.Type.SOURCE ? PROP_SOURCE_CONNECTIONS : PROP_TARGET_CONNECTIONS, connection);
	}

	void removeConnection(ConnectionEnd.Type type, Connection connection) {
		if (connections(type).remove(connection)) {
			fireStructureRemove(type == ConnectionEnd.Type.SOURCE ? PROP_SOURCE_CONNECTIONS : PROP_TARGET_CONNECTIONS,
					connection);
		}
	}

	private List<Connection> connections(ConnectionEnd.Type type) {
		return type == ConnectionEnd.Type.SOURCE ? sourceConnections : targetConnections;
	}

	/**
	 * The clone has its own (empty) connection lists; the position is shared until set anew.
	 */
	@Override
	public Node clone() {
		Node clone = (Node) super.clone();
		clone.sourceConnections = new ArrayList<Connection>();
		clone.targetConnections = new ArrayList<Connection>();
		return clone;
	}
}
