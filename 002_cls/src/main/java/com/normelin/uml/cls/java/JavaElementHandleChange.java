/*
 * Resets a language element handle's identifier to a new project name, qualified name and path,
 * and returns a change of the same class that restores the previous values. A null argument keeps
 * the current value for that part.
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
	private static final Logger LOG = FeatureActivator.logger(JavaElementHandleChange.class);
	private String projectName;
	private String qualifiedName;
	private IPath path;

	public JavaElementHandleChange(ILanguageElementHandle javaElementHandle, String projectName,
			String qualifiedName, IPath path) {
		super(javaElementHandle);
		this.projectName = projectName;
		this.qualifiedName = qualifiedName;
		this.path = path;
	}
	
	@Override
	public Change perform() {
		LanguageElementIdentifier identifier = handle.identifier();
		// The undo must be built before set, because it captures the identifier's values as they
		// are now.
		JavaElementHandleChange undo = new JavaElementHandleChange(handle,
				identifier.projectName(), identifier.qualifiedName(),
				identifier.path());
		LOG.fine("change " + Helper.baseClassName(handle) + "[projectName=" + identifier.projectName()
				+ " qualifiedName=" + identifier.qualifiedName() + " path=" + identifier.path()
				+ "] to projectName=" + projectName + " qualifiedName=" + qualifiedName
				+ " path=" + path);
		// The null fields are replaced in place with the current values. Example: projectName
		// null, qualifiedName "p.B" and path null change only the qualified name to "p.B".
		if (projectName == null) projectName = identifier.projectName();
		if (qualifiedName == null) qualifiedName = identifier.qualifiedName();
		if (path == null) path = identifier.path();
		// All three parts are written in one set call.
		identifier.set(projectName, qualifiedName, path);
		return undo;
	}

}
