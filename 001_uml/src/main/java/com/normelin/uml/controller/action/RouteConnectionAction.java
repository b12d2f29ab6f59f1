/*
 * Command action whose request is a labeled request carrying this action's id and display text.
 */
package com.normelin.uml.controller.action;

import com.normelin.uml.UMLException;
import com.normelin.uml.controller.request.LabeledRequest;

import org.eclipse.gef.Request;
import org.eclipse.ui.IWorkbenchPart;

public class RouteConnectionAction extends CommandAction {

	public static final String ID = "com.normelin.uml.display.connection.autoroute";

	public RouteConnectionAction(IWorkbenchPart part) throws UMLException {

		super(part, ID, "&Auto Route", "Auto Route", null, 1, Integer.MAX_VALUE);
	}

	@Override
	protected Request createRequest() {
		// getText still includes the ampersand mnemonic set in the constructor.
		return new LabeledRequest(ID, getText());
	}

}
