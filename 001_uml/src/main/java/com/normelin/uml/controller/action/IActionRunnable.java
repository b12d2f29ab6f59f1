package com.normelin.uml.controller.action;

import com.normelin.uml.controller.IController;

import org.eclipse.gef.commands.Command;

/**
 * The work of an action on one controller. run returns the command to execute, or null when the
 * work was done outside the command stack.
 */
public interface IActionRunnable {

	public boolean isEnabled(IController controller);

	public Command run(IController controller);
}
