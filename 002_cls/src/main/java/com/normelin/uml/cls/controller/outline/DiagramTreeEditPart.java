package com.normelin.uml.cls.controller.outline;

import com.normelin.uml.cls.editor.ClassDiagramOutlinePage;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.Nesting;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.model.diagram.Connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

/**
 * Root of the outline tree: the class diagram, whose children are its nodes by name, except the
 * nested ones, which show under the node they are nested in.
 */
public class DiagramTreeEditPart extends BaseTreeEditPart {

	public DiagramTreeEditPart(ClassDiagram model, ClassDiagramOutlinePage outlinePage) {
		super(model, outlinePage);
	}

	@Override
	public ClassDiagram getModel() {
		return (ClassDiagram) super.getModel();
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
	}

	@Override
	protected List<RelationshipNode> getModelChildren() {
		List<RelationshipNode> nodes = new ArrayList<RelationshipNode>();
		for (RelationshipNode node : getModel().relationshipNodes().values()) {
			if (!isNested(node)) {
				nodes.add(node);
			}
		}
		Collections.sort(nodes, new RelationshipNode.Comparator());
		return nodes;
	}

	/**
	 * True if the node is the target of a nesting from another node.
	 */
	private static boolean isNested(RelationshipNode node) {
		for (Connection connection : node.targetConnections()) {
			if (connection instanceof Nesting && connection.sourceEnd().node() != node) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The name of the diagram file.
	 */
	@Override
	protected String getText() {
		ClassDiagram diagram = getModel();
		if (diagram.handle() == null || diagram.handle().path() == null) {
			return "";
		}
		return diagram.handle().path().lastSegment();
	}
}
