package com.normelin.uml.cls.model;

import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.diagram.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a classifier (class, interface, enumeration, annotation) with its own display options.
 */
public abstract class ClassifierNode extends RelationshipNode implements ClassifierDisplayOptions.Provider {

	public static final String PROP_DISPLAY_OPTIONS = "displayOptions";

	private ClassifierDisplayOptions displayOptions;

	protected ClassifierNode(IClassifierHandle handle) {
		super(handle);
	}

	@Override
	public IClassifierHandle model() {
		return (IClassifierHandle) super.model();
	}

	/**
	 * The node's options; a node without options of its own takes a copy of its diagram's (or the
	 * defaults, outside a diagram) on first use.
	 */
	public ClassifierDisplayOptions classifierDisplayOptions() {
		if (displayOptions == null) {
			ClassDiagram diagram = diagram();
			ClassifierDisplayOptions options = diagram == null ? new ClassifierDisplayOptions()
					: diagram.classifierDisplayOptions().clone();
			options.setShowAttributes(null);
			options.setShowOperations(null);
			options.setParent(this);
			displayOptions = options;
		}
		return displayOptions;
	}

	/**
	 * A null value drops the node's own options, so the next read copies the diagram's again.
	 */
	public void setDisplayOptions(ClassifierDisplayOptions displayOptions) {
		ClassifierDisplayOptions old = this.displayOptions;
		this.displayOptions = displayOptions;
		if (displayOptions != null) {
			displayOptions.setParent(this);
		}
		firePropertyChange(PROP_DISPLAY_OPTIONS, old, displayOptions);
	}

	/**
	 * The attached associations at this node, whichever end it is.
	 */
	public List<Association> associations() {
		List<Association> associations = new ArrayList<Association>();
		for (Connection connection : sourceConnections()) {
			if (connection instanceof Association) {
				associations.add((Association) connection);
			}
		}
		for (Connection connection : targetConnections()) {
			if (connection instanceof Association && !associations.contains(connection)) {
				associations.add((Association) connection);
			}
		}
		return associations;
	}

	/**
	 * The end at this node of the attached association that shows the attribute (matched by name),
	 * or null.
	 */
	public AssociationEnd associationEnd(Attribute attribute) {
		if (attribute == null) {
			return null;
		}
		for (Association association : associations()) {
			for (AssociationEnd end : new AssociationEnd[] { association.sourceEnd(), association.targetEnd() }) {
				if (end.node() == this && end.attributeNode() != null && end.attributeNode().model() != null
						&& attribute.name() != null && attribute.name().equals(end.attributeNode().model().name())) {
					return end;
				}
			}
		}
		return null;
	}

	@Override
	public ClassifierNode clone() {
		ClassifierNode clone = (ClassifierNode) super.clone();
		clone.displayOptions = displayOptions == null ? null : displayOptions.clone();
		if (clone.displayOptions != null) {
			clone.displayOptions.setParent(clone);
		}
		return clone;
	}
}
