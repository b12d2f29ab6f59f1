package com.normelin.uml.controller;

import com.normelin.uml.controller.policy.NodeComponentEditPolicy;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.diagram.ModelNode;
import com.normelin.uml.model.diagram.Node;
import com.normelin.uml.model.event.ModelEvent;

import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Edit part of a diagram node: places the node's figure at the node's position, shows the node's
 * connections and follows the node's model events.
 *
 * <p>A position with a negative width or height ({@link Node#NULL_SIZE}) gives the node its
 * figure's preferred size, centred on the position's location; a node without position is put
 * beside the other nodes.</p>
 */
public abstract class NodeEditPart extends ElementEditPart implements org.eclipse.gef.NodeEditPart {

	/**
	 * Distance of a node without position from the diagram's edge and from the other nodes.
	 */
	protected static final int MARGIN = 20;

	@Override
	public Node getModel() {
		return (Node) super.getModel();
	}

	/**
	 * Subclasses that add policies call this first; it makes the node deletable.
	 */
	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new NodeComponentEditPolicy());
	}

	@Override
	protected List<?> getModelSourceConnections() {
		return getModel().sourceConnections();
	}

	@Override
	protected List<?> getModelTargetConnections() {
		return getModel().targetConnections();
	}

	/**
	 * The visuals again after the children: a centred node needs its figure's preferred size,
	 * which depends on the children the inherited refresh creates after the visuals.
	 */
	@Override
	public void refresh() {
		super.refresh();
		refreshVisuals();
	}

	@Override
	protected void refreshVisuals() {
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), constraint());
	}

	/**
	 * The layout constraint of the figure within the diagram, from the node's position.
	 */
	protected Rectangle constraint() {
		Rectangle position = getModel().position();
		if (position == null) {
			return new Rectangle(freeLocation(), Node.NULL_SIZE);
		}
		if (position.width < 0 || position.height < 0) {
			Dimension size = getFigure().getPreferredSize();
			return new Rectangle(position.x - size.width / 2, position.y - size.height / 2, -1, -1);
		}
		return position.getCopy();
	}

	/**
	 * Right of the other nodes, at the height of the topmost one. Of the other nodes without
	 * position only those before this one count, so that they do not push each other along.
	 */
	protected Point freeLocation() {
		Rectangle used = null;
		boolean before = true;
		for (Object child : getParent().getChildren()) {
			if (child == this) {
				before = false;
			} else if (child instanceof GraphicalEditPart && (before || !(child instanceof NodeEditPart)
					|| ((NodeEditPart) child).getModel().position() != null)) {
				Rectangle bounds = ((GraphicalEditPart) child).getFigure().getBounds();
				used = used == null ? bounds.getCopy() : used.union(bounds);
			}
		}
		return used == null ? new Point(MARGIN, MARGIN) : new Point(used.right() + MARGIN, used.y);
	}

	/**
	 * Refreshes the connections of the node from its model.
	 */
	public void refreshConnections() {
		refreshSourceConnections();
		refreshTargetConnections();
	}

	/**
	 * A structure change refreshes the children and the connections; any other change the
	 * figure, and then for the self-connection corner the connections, for other properties than
	 * the position (display options) all edit parts within the node.
	 */
	@Override
	protected void modelChange(ModelEvent event) {
		refreshVisuals();
		if (event.getType() == ModelEvent.Type.CHANGE) {
			if (Node.PROP_SELF_CONNECTION_CORNER.equals(event.attribute())) {
				for (Object connection : getSourceConnections()) {
					((EditPart) connection).refresh();
				}
			} else if (!Node.PROP_POSITION.equals(event.attribute())) {
				refreshDescendants(this);
				refreshVisuals();
			}
		} else {
			refreshChildren();
			refreshConnections();
		}
	}

	private static void refreshDescendants(EditPart editPart) {
		for (Object child : editPart.getChildren()) {
			((EditPart) child).refresh();
			refreshDescendants((EditPart) child);
		}
	}

	public ConnectionAnchor getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	/**
	 * A node of a language element gives the Properties view the element's properties.
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class key) {
		if (key == IPropertySource.class && getModel() instanceof ModelNode
				&& ((ModelNode) getModel()).model() instanceof ILanguageElementHandle) {
			return new LanguageElementPropertySource((ModelNode) getModel());
		}
		return super.getAdapter(key);
	}
}
