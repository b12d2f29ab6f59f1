package com.normelin.uml.model.command;

import com.normelin.uml.model.diagram.Connection;

import org.eclipse.gef.commands.Command;

/**
 * Removes a connection from the diagram (detaches it from its nodes); undo attaches it again.
 */
public class RemoveConnectionCommand extends Command {

	private final Connection connection;

	public RemoveConnectionCommand(Connection connection) {
		super("Remove Connection");
		this.connection = connection;
	}

	public Connection connection() {
		return connection;
	}

	@Override
	public boolean canExecute() {
		return connection != null && connection.isAttached();
	}

	@Override
	public void execute() {
		connection.detach();
	}

	@Override
	public void undo() {
		connection.attach();
	}
}
