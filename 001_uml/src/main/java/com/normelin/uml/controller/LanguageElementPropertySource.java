/*
 * Shows the language element behind a diagram node as read-only text properties in the Properties
 * view. getPropertyDescriptors lists one descriptor per property id, all in one category, and adds
 * the two count properties only when the node's handle is a classifier. getPropertyValue maps each
 * id back to a value read from the handle and its identifier at call time, so nothing is cached.
 * Setting and resetting a property throw.
 */
package com.normelin.uml.controller;

import com.normelin.uml.UMLException;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.diagram.ModelNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The Properties view's (read-only) properties of the language element a node shows: its name,
 * project, resource, language and kind; for a classifier also its attribute and operation counts.
 */
public class LanguageElementPropertySource implements IPropertySource {

	private static final String CATEGORY = "Language Element";

	/**
	 * These ids are the keys getPropertyValue matches on, so a new property needs an id, a
	 * descriptor and a branch there.
	 */
	private static final String NAME = "name";
	private static final String PROJECT = "project";
	private static final String PATH = "path";
	private static final String LANGUAGE = "language";
	private static final String TYPE = "type";
	private static final String BINARY = "binary";
	private static final String ATTRIBUTES = "attributes";
	private static final String OPERATIONS = "operations";

	private final ModelNode node;

	/**
	 * node.model() must be an {@link ILanguageElementHandle}.
	 */
	public LanguageElementPropertySource(ModelNode node) {
		this.node = node;
	}

	private ILanguageElementHandle handle() {
		// The cast is unchecked, so the constructor's rule on node.model() is what keeps it from
		// failing.
		return (ILanguageElementHandle) node.model();
	}

	public Object getEditableValue() {
		return node;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
		descriptors.add(descriptor(NAME, "Name"));
		descriptors.add(descriptor(PROJECT, "Project"));
		descriptors.add(descriptor(PATH, "Resource"));
		descriptors.add(descriptor(LANGUAGE, "Language"));
		descriptors.add(descriptor(TYPE, "Kind"));
		descriptors.add(descriptor(BINARY, "Binary"));
		// For example, a classifier handle gets eight descriptors and any other handle six.
		if (handle() instanceof IClassifierHandle) {
			descriptors.add(descriptor(ATTRIBUTES, "Attributes"));
			descriptors.add(descriptor(OPERATIONS, "Operations"));
		}
		return descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
	}

	private static PropertyDescriptor descriptor(String id, String displayName) {
		PropertyDescriptor descriptor = new PropertyDescriptor(id, displayName);
		descriptor.setCategory(CATEGORY);
		return descriptor;
	}

	/**
	 * Values as text; a value that is unknown (e.g. no resource) is an empty text.
	 */
	public Object getPropertyValue(Object id) {
		ILanguageElementHandle handle = handle();
		LanguageElementIdentifier identifier = handle.identifier();
		Object value = null;
		if (NAME.equals(id)) {
			value = identifier.qualifiedName();
		} else if (PROJECT.equals(id)) {
			value = identifier.projectName();
		} else if (PATH.equals(id)) {
			value = identifier.path();
		} else if (LANGUAGE.equals(id)) {
			// A handle without a factory shows an empty language instead of failing.
			value = handle.factory() == null ? null : handle.factory().type();
		} else if (TYPE.equals(id)) {
			value = handle.getType();
		} else if (BINARY.equals(id)) {
			value = handle.isBinary();
		} else if (ATTRIBUTES.equals(id)) {
			// These casts only run for ids that getPropertyDescriptors offers to classifier
			// handles.
			value = ((IClassifierHandle) handle).attributes().size();
		} else if (OPERATIONS.equals(id)) {
			value = ((IClassifierHandle) handle).operations().size();
		}
		// Numbers and booleans also become text, so a count of 3 shows as "3"; an unknown id gives
		// "".
		return value == null ? "" : value.toString();
	}

	/**
	 * The properties are read-only: never set.
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
		// isPropertySet always answers false, so a reset is not expected here.
		throw new UMLException("Read-only property " + id);
	}

	public void setPropertyValue(Object id, Object value) {
		throw new UMLException("Read-only property " + id);
	}
}
