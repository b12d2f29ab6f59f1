package com.normelin.uml.model;

import org.eclipse.core.runtime.IPath;

/**
 * Identifies a language element across sessions: project name, qualified name and the path of
 * the file holding it. It is an immutable value, usable as a map key; a handle that is renamed
 * or moved gets a new identifier. The language element itself is found through the factory of
 * its language.
 */
@SuppressWarnings("rawtypes")
public class LanguageElementIdentifier {

	private final ILanguageElementFactory factory;
	private final String projectName;
	private final String qualifiedName;
	private final IPath path;

	public LanguageElementIdentifier(ILanguageElementFactory factory, String projectName, String qualifiedName, IPath path) {
		this.factory = factory;
		this.projectName = projectName;
		this.qualifiedName = qualifiedName;
		this.path = path;
	}

	public ILanguageElementFactory factory() {
		return factory;
	}

	public String projectName() {
		return projectName;
	}

	public String qualifiedName() {
		return qualifiedName;
	}

	public IPath path() {
		return path;
	}

	/**
	 * The language element as restored from a diagram file; may answer from the factory's cache.
	 * Null when the factory does not find it.
	 */
	public Object lookupLanguageElement() {
		return factory.lookupLanguageElement(this);
	}

	/**
	 * The language element as it is now in the workspace, searched afresh. Null when it is gone.
	 */
	public Object findLanguageElement() {
		return factory.findLanguageElement(this);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof LanguageElementIdentifier)) {
			return false;
		}
		LanguageElementIdentifier identifier = (LanguageElementIdentifier) other;
		return equal(language(), identifier.language()) && equal(projectName, identifier.projectName)
				&& equal(qualifiedName, identifier.qualifiedName) && equal(path, identifier.path);
	}

	private String language() {
		return factory == null ? null : factory.type();
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int result = projectName == null ? 0 : projectName.hashCode();
		result = 31 * result + (qualifiedName == null ? 0 : qualifiedName.hashCode());
		return 31 * result + (path == null ? 0 : path.hashCode());
	}

	@Override
	public String toString() {
		return projectName + "/" + qualifiedName + " (" + path + ")";
	}
}
