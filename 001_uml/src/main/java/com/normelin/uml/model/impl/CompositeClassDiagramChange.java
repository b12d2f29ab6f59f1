package com.normelin.uml.model.impl;

import com.normelin.uml.model.HandleManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;

/**
 * Composite of the diagram changes of one refactoring. Its command changes do not save the
 * diagrams each; the composite saves the dirty diagrams once, after all of them, and so does its
 * undo.
 */
public class CompositeClassDiagramChange extends CompositeChange {

	private final HandleManager manager;

	public CompositeClassDiagramChange(HandleManager manager, String name) {
		super(name);
		this.manager = manager;
	}

	@Override
	public void add(Change change) {
		if (change instanceof CommandChange) {
			((CommandChange<?>) change).setSaveDiagrams(false);
		}
		super.add(change);
	}

	@Override
	public Change perform(IProgressMonitor monitor) throws CoreException {
		Change undo = super.perform(monitor);
		manager.saveDiagrams(monitor);
		return undo;
	}

	@Override
	protected Change createUndoChange(Change[] childUndos) {
		CompositeClassDiagramChange undo = new CompositeClassDiagramChange(manager, getName());
		for (Change childUndo : childUndos) {
			if (childUndo != null) {
				undo.add(childUndo);
			}
		}
		return undo;
	}
}
