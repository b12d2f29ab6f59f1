/*
 * Retargets one language element handle to a new project name, qualified name and path when
 * performed, and returns a change that puts the old values back. A null argument keeps the
 * handle's current value for that part, so callers can change only the name or only the path.
 */
package com.normelin.uml.cls.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.impl.CommandChange;
import com.normelin.uml.util.Helper;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ltk.core.refactoring.Change;

public class JavaElementHandleChange extends CommandChange<ILanguageElementHandle> {

	private final static Logger LOG = FeatureActivator.logger(JavaElementHandleChange.class);

	private String projectName;
	private String qualifiedName;
	private IPath path;

	public JavaElementHandleChange(ILanguageElementHandle javaElementHandle, String projectName, String qualifiedName, IPath path) {
		super(javaElementHandle);
		this.projectName = projectName;
		this.qualifiedName = qualifiedName;
		this.path = path;
		
	}

	/**
	 * The undo change is built from the identifier read before setIdentifier runs, so performing
	 * it writes these earlier values back onto the same handle.
	 */
	@Override public Change perform() {
		LanguageElementIdentifier identifier = handle.identifier();
		JavaElementHandleChange undo = new JavaElementHandleChange(
			handle, identifier.projectName(), identifier.qualifiedName(), identifier.path()
		);
		LOG.fine("change " + Helper.baseClassName(handle)
			+ "[projectName=" + identifier.projectName()
			+ " qualifiedName=" + identifier.qualifiedName()
			+ " path=" + identifier.path()
			+ "] to projectName=" + projectName
			+ " qualifiedName=" + qualifiedName
			+ " path=" + path
		);
		// Filling the nulls overwrites the fields themselves, so performing this same object again
		// reuses the values resolved here rather than the handle's later ones.
		if (projectName == null) {
			projectName = identifier.projectName();
		}
		if (qualifiedName == null) {
			qualifiedName = identifier.qualifiedName();
		}
		if (path == null) {
			path = identifier.path();
		}
		handle.setIdentifier(projectName, qualifiedName, path);
		return undo;
	}

}
