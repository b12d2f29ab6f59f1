package com.normelin.uml.model.diagram;

import com.normelin.uml.model.impl.Element;

/**
 * One end of a connection: which end it is and the node it is attached to.
 */
public class ConnectionEnd extends Element {

	public static final String PROP_NODE = "node";

	public enum Type {
		SOURCE,
		TARGET;

		public Type opposite() {
			return this == SOURCE ? TARGET : SOURCE;
		}
	}

	private final Connection connection;
	private final Type type;
	private Node node;

	public ConnectionEnd(Connection connection, Type type) {
		this.connection = connection;
		this.type = type;
		setParent(connection);
	}

	public Connection connection() {
		return connection;
	}

	public Type type() {
		return type;
	}

	public Node node() {
		return node;
	}

	/**
	 * Sets the node; while the connection is attached, it moves from the old node to the new one.
	 */
	public void setNode(Node node) {
		Node oldNode = this.node;
		if (oldNode == node) {
			return;
		}
		boolean attached = connection != null && connection.isAttached();
		if (attached && oldNode != null) {
			oldNode.removeConnection(type, connection);
		}
		this.node = node;
		if (attached && node != null) {
			node.addConnection(type, connection);
		}
		firePropertyChange(PROP_NODE, oldNode, node);
	}

	public ConnectionEnd oppositeEnd() {
		return connection.getEnd(type.opposite());
	}

	@Override
	protected String getInfo() {
		return type + " " + node;
	}
}
