package com.normelin.uml.controller.action;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Selection action on the controllers (edit parts) selected in a diagram editor or its outline;
 * context menus show it for the selections it is available for.
 */
public abstract class ControllerSelectionAction extends SelectionAction implements IEditPartAction {

	public ControllerSelectionAction(IWorkbenchPart part) {
		super(part);
	}
}
