/*
 * Renames one attribute of a classifier handle and returns its undo, a new FieldRename with the
 * two names swapped. Example: renaming "a" to "b" returns FieldRename(handle, "b", "a"), which
 * renames "b" back to "a".
 */
package com.normelin.uml.cls.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.impl.CommandChange;

import java.util.logging.Logger;

import org.eclipse.ltk.core.refactoring.Change;

public class FieldRename extends CommandChange<IClassifierHandle> {
	private static final Logger LOG = FeatureActivator.logger(FieldRename.class);
	private final String fieldName;
	private final String newName;
	
	public FieldRename(IClassifierHandle classHandle, String fieldName, String newName) {
		super(classHandle);
		this.fieldName = fieldName;
		this.newName = newName;
	}
	
	public Change perform() {
		Attribute renamedAttribute = handle.attribute(fieldName);
		// A missing attribute fails the change with UMLException instead of skipping it, so no
		// undo is returned.
		if (renamedAttribute == null) throw new UMLException("renamedAttribute[" + fieldName + "] == null");
		renamedAttribute.setName(newName);
		LOG.finest("renamed attribute '" + handle.identifier().qualifiedName() + "." + fieldName + "' to '" + newName + "'");
		return new FieldRename(handle, newName, fieldName);
	}
	
}
