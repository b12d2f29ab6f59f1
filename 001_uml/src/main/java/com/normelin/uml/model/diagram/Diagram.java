package com.normelin.uml.model.diagram;

import com.normelin.uml.controller.action.ImageType;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.IElementList;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.impl.Element;

/**
 * Root of a diagram model: its nodes, the handle of its file and the automatic image setting.
 * Connections hang off the nodes (Node.sourceConnections()).
 */
public class Diagram extends Element {

	public static final String PROP_AUTOMATIC_IMAGE = "automaticImage";

	private final DiagramHandle<?> handle;
	private final NodeContainerImpl<Node> nodes = new NodeContainerImpl<Node>(this);
	private ImageType automaticImage;

	public Diagram(DiagramHandle<?> handle) {
		this.handle = handle;
	}

	/**
	 * The handle of the diagram file; null for a diagram not read from a file.
	 */
	public DiagramHandle<?> handle() {
		return handle;
	}

	/**
	 * The image type saved along with the diagram, or null for no automatic image.
	 */
	public ImageType automaticImage() {
		return automaticImage;
	}

	public void setAutomaticImage(ImageType automaticImage) {
		ImageType oldImage = this.automaticImage;
		this.automaticImage = automaticImage;
		firePropertyChange(PROP_AUTOMATIC_IMAGE, oldImage, automaticImage);
	}

	/**
	 * The top-level nodes in drawing order; events are fired as "nodes" on the diagram.
	 */
	public IElementList<Node> nodes() {
		return nodes.nodes();
	}

	/**
	 * Appends a node and makes the diagram its parent. Subclasses that index their nodes override
	 * addNode(int, Node) and removeNode(Node), which every change goes through.
	 */
	public void addNode(Node node) {
		addNode(nodes().size(), node);
	}

	public void addNode(int index, Node node) {
		nodes.addNode(index, node);
	}

	/**
	 * Removes a node (its connections stay as they are) and returns its former index.
	 */
	public int removeNode(Node node) {
		return nodes.removeNode(node);
	}

	/**
	 * The node showing the language element of the identifier, or null.
	 */
	public LanguageElementNode getNode(LanguageElementIdentifier identifier) {
		for (Node node : nodes()) {
			if (node instanceof LanguageElementNode && identifier.equals(((LanguageElementNode) node).model().identifier())) {
				return (LanguageElementNode) node;
			}
		}
		return null;
	}

	public boolean containsNode(LanguageElementIdentifier identifier) {
		return getNode(identifier) != null;
	}

	@Override
	protected String getInfo() {
		return handle == null ? "" : String.valueOf(handle.path());
	}
}
