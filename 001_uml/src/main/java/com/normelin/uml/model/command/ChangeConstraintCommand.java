package com.normelin.uml.model.command;

import com.normelin.uml.model.diagram.Node;

import org.eclipse.draw2d.geometry.Rectangle;

import org.eclipse.gef.commands.Command;

/**
 * Moves or resizes a node. The new bounds are read when the command executes, so the caller may
 * still adjust the rectangle after building the command.
 */
public class ChangeConstraintCommand extends Command {

	private final Node node;
	private final Rectangle newPosition;
	private Rectangle oldPosition;

	public ChangeConstraintCommand(Node node, Rectangle newPosition) {
		super("Change Bounds");
		this.node = node;
		this.newPosition = newPosition;
	}

	@Override
	public boolean canExecute() {
		return node != null && newPosition != null;
	}

	@Override
	public void execute() {
		oldPosition = node.position() == null ? null : node.position().getCopy();
		node.setPosition(newPosition.getCopy());
	}

	@Override
	public void redo() {
		node.setPosition(newPosition.getCopy());
	}

	@Override
	public void undo() {
		node.setPosition(oldPosition == null ? null : oldPosition.getCopy());
	}
}
