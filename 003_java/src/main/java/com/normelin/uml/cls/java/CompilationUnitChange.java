package com.normelin.uml.cls.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.impl.BaseChange;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

public class CompilationUnitChange extends BaseChange {

	private final static Logger LOG = FeatureActivator.logger(CompilationUnitChange.class);

	private final IPath oldPath;
	private final IPath newPath;

	public CompilationUnitChange(IPath oldPath, IPath newPath) {
		this.oldPath = oldPath;
		this.newPath = newPath;
	}

	@Override public String getName() {
		return "Rename '" + oldPath + "' to '" + newPath + "'";
	}

	@Override public Change perform(IProgressMonitor pm) {
		LOG.fine(getName());
		// The handles may have moved already: a type rename's change takes its file's path along.
		if (diagramManager.languageElementHandles(oldPath) != null) {
			diagramManager.updatePath(oldPath, newPath);
			// Run alone (a compilation unit rename), no composite saves the changed diagrams.
			diagramManager.saveDiagrams(pm);
		}
		// The returned change has the paths swapped, so performing it moves the diagram references
		// back; it serves as this rename's undo.
		return new CompilationUnitChange(newPath, oldPath);
	}

}
