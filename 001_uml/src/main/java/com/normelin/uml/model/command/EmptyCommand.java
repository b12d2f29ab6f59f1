package com.normelin.uml.model.command;

import org.eclipse.gef.commands.Command;

/**
 * A command that changes nothing; it gives a compound command its label (e.g. on the undo menu).
 */
public class EmptyCommand extends Command {

	public EmptyCommand(String label) {
		super(label);
	}
}
