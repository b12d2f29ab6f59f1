/*
 * Removes the classifier's node from every open class diagram that shows it. One
 * RemoveLanguageElementNodeCommand is queued per diagram, and all of them are executed together. A
 * CommandUndoChange built over this change is returned.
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
	public JavaElementHandleDelete(IClassifierHandle javaElementHandle) {
		super(javaElementHandle);
	}

	@Override
	public Change perform() {
		// The loop walks a copy of the handle's diagram set, so changes to that set cannot disturb
		// the iteration.
		for (DiagramHandle<?> current : new HashSet<DiagramHandle<?>>(handle.diagrams())) {
			if (!(current instanceof ClassDiagramHandle)) continue;
			ClassDiagramHandle classDiagramHandle = (ClassDiagramHandle) current;
			// Closed diagrams are skipped, as are diagrams without a node for this classifier.
			if (!classDiagramHandle.isOpen()) continue;
			ClassifierNode classifier = (ClassifierNode) classDiagramHandle.diagram()
					.getNode(handle.identifier());
			if (classifier == null) continue;
			addCommand(classDiagramHandle, new RemoveLanguageElementNodeCommand(classifier, false));
		}
		// The commands run only after every diagram has been visited.
		executeCommands();
		return new CommandUndoChange(this);
	}
	
	protected void refreshJavaElementHandle() {}
}
