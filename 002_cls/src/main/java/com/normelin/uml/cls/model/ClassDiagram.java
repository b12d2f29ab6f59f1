package com.normelin.uml.cls.model;

import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.diagram.Connection;
import com.normelin.uml.model.diagram.Diagram;
import com.normelin.uml.model.diagram.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Root of a class diagram: its relationship nodes (the relationships hang off them), the display
 * options new nodes and associations start from, whether icons are shown and which relationships
 * are added by themselves.
 */
public class ClassDiagram extends Diagram
		implements ClassifierDisplayOptions.Provider, AssociationDisplayOptions.Provider {

	public static final String PROP_SHOW_ICONS = "showIcons";
	public static final String PROP_CLASSIFIER_DISPLAY_OPTIONS = "classifierDisplayOptions";
	public static final String PROP_ASSOCIATION_DISPLAY_OPTIONS = "associationDisplayOptions";

	private ClassifierDisplayOptions classifierDisplayOptions;
	private AssociationDisplayOptions associationDisplayOptions;
	private RelationshipAddOptions relationshipAddOptions = new RelationshipAddOptions();
	private boolean showIcons = true;

	public ClassDiagram(ClassDiagramHandle handle) {
		super(handle);
		setClassifierDisplayOptions(new ClassifierDisplayOptions());
		setAssociationDisplayOptions(new AssociationDisplayOptions());
	}

	@Override
	public ClassDiagramHandle handle() {
		return (ClassDiagramHandle) super.handle();
	}

	/**
	 * The relationship nodes by the identifier of their element, in drawing order. A new map on
	 * each call, built from the current identifiers of the handles.
	 */
	public Map<LanguageElementIdentifier, RelationshipNode> relationshipNodes() {
		Map<LanguageElementIdentifier, RelationshipNode> result = new LinkedHashMap<LanguageElementIdentifier, RelationshipNode>();
		for (Node node : nodes()) {
			if (node instanceof RelationshipNode) {
				RelationshipNode relationshipNode = (RelationshipNode) node;
				result.put(relationshipNode.model().identifier(), relationshipNode);
			}
		}
		return result;
	}

	/**
	 * The attached relationships of all nodes, each once.
	 */
	public List<Relationship> relationships() {
		List<Relationship> result = new ArrayList<Relationship>();
		for (Node node : nodes()) {
			for (Connection connection : node.sourceConnections()) {
				if (connection instanceof Relationship && !result.contains(connection)) {
					result.add((Relationship) connection);
				}
			}
		}
		return Collections.unmodifiableList(result);
	}

	/**
	 * The defaults new classifier nodes copy.
	 */
	public ClassifierDisplayOptions classifierDisplayOptions() {
		return classifierDisplayOptions;
	}

	/**
	 * Null (a file without them) keeps the current options.
	 */
	public void setClassifierDisplayOptions(ClassifierDisplayOptions classifierDisplayOptions) {
		if (classifierDisplayOptions == null) {
			return;
		}
		ClassifierDisplayOptions old = this.classifierDisplayOptions;
		this.classifierDisplayOptions = classifierDisplayOptions;
		classifierDisplayOptions.setParent(this);
		firePropertyChange(PROP_CLASSIFIER_DISPLAY_OPTIONS, old, classifierDisplayOptions);
	}

	/**
	 * The defaults new associations copy.
	 */
	public AssociationDisplayOptions associationDisplayOptions() {
		return associationDisplayOptions;
	}

	/**
	 * Null (a file without them) keeps the current options.
	 */
	public void setAssociationDisplayOptions(AssociationDisplayOptions associationDisplayOptions) {
		if (associationDisplayOptions == null) {
			return;
		}
		AssociationDisplayOptions old = this.associationDisplayOptions;
		this.associationDisplayOptions = associationDisplayOptions;
		associationDisplayOptions.setParent(this);
		firePropertyChange(PROP_ASSOCIATION_DISPLAY_OPTIONS, old, associationDisplayOptions);
	}

	public RelationshipAddOptions relationshipAddOptions() {
		return relationshipAddOptions;
	}

	/**
	 * Null keeps the current options.
	 */
	public void setRelationshipAddOptions(RelationshipAddOptions relationshipAddOptions) {
		if (relationshipAddOptions != null) {
			this.relationshipAddOptions = relationshipAddOptions;
		}
	}

	public Boolean showIcons() {
		return showIcons;
	}

	/**
	 * Null (a file without the setting) keeps the current value.
	 */
	public void setShowIcons(Boolean showIcons) {
		if (showIcons == null) {
			return;
		}
		boolean old = this.showIcons;
		this.showIcons = showIcons;
		firePropertyChange(PROP_SHOW_ICONS, old, this.showIcons);
	}

	/**
	 * Walks the diagram: the diagram itself, every relationship node, then every attached
	 * relationship with its ends, attribute labels and multiplicities. Nothing below the diagram is
	 * visited when visitClassDiagram returns false.
	 */
	public boolean accept(ClassDiagramVisitor visitor) {
		if (!visitor.visitClassDiagram(this)) {
			return false;
		}
		for (Node node : new ArrayList<Node>(nodes())) {
			if (node instanceof RelationshipNode) {
				((RelationshipNode) node).accept(visitor);
			}
		}
		for (Relationship relationship : relationships()) {
			relationship.accept(visitor);
		}
		return true;
	}
}
