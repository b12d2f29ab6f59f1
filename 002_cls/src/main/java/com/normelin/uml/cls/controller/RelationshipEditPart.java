package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.controller.policy.ConnectionBendpointEditPolicy;
import com.normelin.uml.cls.controller.policy.ConnectionEditPolicy;

import org.eclipse.gef.EditPolicy;

/**
 * Edit part of a relationship of a class diagram: a connection that can be deleted and whose
 * bendpoints can be moved; subclasses add the decorations of their kind.
 */
public abstract class RelationshipEditPart extends com.normelin.uml.controller.ConnectionEditPart {

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.CONNECTION_ROLE, new ConnectionEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new ConnectionBendpointEditPolicy());
	}
}
