package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.controller.policy.NodeDisplayEditPolicy;
import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.AssociationDisplayOptions;
import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.view.ConnectionFigure;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit part of an association: a solid line with an open arrow at the navigable end (none when
 * both ends are navigable) and, as the association's display options say, the attribute that
 * makes each end and its multiplicity beside the line.
 */
public class AssociationEditPart extends RelationshipEditPart {

	@Override
	public Association getModel() {
		return (Association) super.getModel();
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(NodeDisplayEditPolicy.DISPLAY_ROLE, new NodeDisplayEditPolicy());
	}

	/**
	 * The labels of both ends that the display options show: attribute, then multiplicity.
	 */
	@Override
	protected List<?> getModelChildren() {
		List<Object> children = new ArrayList<Object>();
		AssociationDisplayOptions options = getModel().associationDisplayOptions();
		for (AssociationEnd end : new AssociationEnd[] { getModel().sourceEnd(), getModel().targetEnd() }) {
			if (Boolean.TRUE.equals(options.showLabels()) && end.attributeNode() != null) {
				children.add(end.attributeNode());
			}
			if (Boolean.TRUE.equals(options.showMultiplicity()) && end.multiplicityNode() != null) {
				children.add(end.multiplicityNode());
			}
		}
		return children;
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		ConnectionFigure figure = getConnectionFigure();
		boolean source = getModel().sourceEnd().isNavigable();
		boolean target = getModel().targetEnd().isNavigable();
		figure.setSourceDecoration(source && !target ? DependencyEditPart.createArrow() : null);
		figure.setTargetDecoration(target && !source ? DependencyEditPart.createArrow() : null);
	}
}
