/*
 * GEF delete action extended with an availability check for a given set of edit parts.
 */
package com.normelin.uml.controller.action;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.ui.IWorkbenchPart;

public class DeleteAction extends org.eclipse.gef.ui.actions.DeleteAction implements IEditPartAction {

	public DeleteAction(IWorkbenchPart part) {

		super(part);
	}

	public boolean isAvailableFor(List<EditPart> editParts) {

		// Availability is decided by sending a standard delete group request through the shared
		// CommandAction check.
		GroupRequest request = new GroupRequest(RequestConstants.REQ_DELETE);
		return CommandAction.isAvailableFor(request, editParts);
	}
}
