/*
 * Removes one classifier's nodes from the open class diagrams that show it, by queuing a
 * RemoveLanguageElementNodeCommand for each such diagram and running them all together; the
 * returned CommandUndoChange is what reverses them.
 */
package com.normelin.uml.cls.java;

import com.normelin.uml.cls.model.ClassDiagramHandle;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.command.RemoveLanguageElementNodeCommand;
import com.normelin.uml.model.impl.CommandChange;

import java.util.HashSet;

import org.eclipse.ltk.core.refactoring.Change;

public class JavaElementHandleDelete extends CommandChange<IClassifierHandle> {

	public JavaElementHandleDelete(IClassifierHandle handle) {
		super(handle);
	}

	@Override public Change perform() {
		// Loops over a copy of the handle's diagram set rather than the set itself.
		for (DiagramHandle<?> current : new HashSet<>(handle.diagrams())) {
			// Diagrams that are not class diagrams, are closed, or hold no node for the handle's
			// identifier are skipped, so no command is queued for them.
			if (!(current instanceof ClassDiagramHandle)) { continue; }
			ClassDiagramHandle classDiagramHandle = (ClassDiagramHandle)current;
			if (!classDiagramHandle.isOpen()) { continue; }
			ClassifierNode classifier =
				(ClassifierNode)classDiagramHandle.diagram().getNode(handle.identifier());
			if (classifier == null) { continue; }
			addCommand(classDiagramHandle, new RemoveLanguageElementNodeCommand(classifier, false));
		}
		executeCommands();
		return new CommandUndoChange();
	}

	protected void refreshJavaElementHandle() {
	}

}
