package com.normelin.uml.controller.policy;

import com.normelin.uml.model.command.RemoveLanguageElementNodeCommand;
import com.normelin.uml.model.diagram.LanguageElementNode;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Deletes a node of a language element from its diagram, with its connections; the element's
 * handle leaves the diagram too. Nodes of other kinds are not deleted by this policy.
 */
public class NodeComponentEditPolicy extends ComponentEditPolicy {

	@Override
	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		Object model = getHost().getModel();
		if (model instanceof LanguageElementNode) {
			return new RemoveLanguageElementNodeCommand((LanguageElementNode) model, true);
		}
		return null;
	}
}
