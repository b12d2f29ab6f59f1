package com.normelin.uml.model.command;

import com.normelin.uml.UMLException;
import com.normelin.uml.model.IElement;
import com.normelin.uml.model.diagram.Connection;
import com.normelin.uml.model.diagram.Diagram;
import com.normelin.uml.model.diagram.LanguageElementNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.commands.Command;

/**
 * Removes a language element node from its diagram together with the connections attached to it.
 * With removeHandle, the node's language element handle also leaves the diagram's handle (as when
 * the user deletes the node); without, the caller takes care of the handle (as when the element
 * is gone from the code). Undo puts everything back at its place.
 */
public class RemoveLanguageElementNodeCommand extends Command {

	private final LanguageElementNode node;
	private final boolean removeHandle;
	private Diagram diagram;
	private int index;
	private final List<Connection> connections = new ArrayList<Connection>();

	public RemoveLanguageElementNodeCommand(LanguageElementNode node, boolean removeHandle) {
		super("Remove " + (node == null || node.model() == null ? "Node" : node.model().identifier().qualifiedName()));
		this.node = node;
		this.removeHandle = removeHandle;
	}

	@Override
	public boolean canExecute() {
		return node != null && diagramOf(node) != null;
	}

	private static Diagram diagramOf(LanguageElementNode node) {
		for (IElement element = node.getParent(); element != null; element = element.getParent()) {
			if (element instanceof Diagram) {
				return (Diagram) element;
			}
			if (element.getParent() == element) {
				break;
			}
		}
		return null;
	}

	@Override
	public void execute() {
		diagram = diagramOf(node);
		if (diagram == null) {
			throw new UMLException(node + " is in no diagram");
		}
		Set<Connection> attached = new LinkedHashSet<Connection>(node.sourceConnections());
		attached.addAll(node.targetConnections());
		connections.clear();
		for (Connection connection : attached) {
			connection.detach();
			connections.add(connection);
		}
		index = diagram.removeNode(node);
		if (removeHandle && diagram.handle() != null) {
			diagram.handle().removeLanguageElementHandle(node.model());
		}
	}

	@Override
	public void undo() {
		if (removeHandle && diagram.handle() != null) {
			diagram.handle().addLanguageElementHandle(node.model());
		}
		diagram.addNode(index, node);
		for (int i = connections.size() - 1; i >= 0; i--) {
			connections.get(i).attach();
		}
	}
}
