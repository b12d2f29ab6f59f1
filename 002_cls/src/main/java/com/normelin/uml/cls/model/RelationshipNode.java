package com.normelin.uml.cls.model;

import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.diagram.LanguageElementNode;

import java.util.EnumMap;
import java.util.Map;

/**
 * Node of a language element that takes part in relationships: classifiers, packages and
 * components. Its relationships of each kind are reached through factory(type).
 */
public abstract class RelationshipNode extends LanguageElementNode {

	private transient Map<RelationshipType, RelationshipFactory> factories;

	protected RelationshipNode(ILanguageElementHandle handle) {
		super(handle);
	}

	/**
	 * The relationship factory of this node for the given kind, made on first use.
	 */
	public RelationshipFactory factory(RelationshipType type) {
		if (factories == null) {
			factories = new EnumMap<RelationshipType, RelationshipFactory>(RelationshipType.class);
		}
		RelationshipFactory factory = factories.get(type);
		if (factory == null) {
			factory = new RelationshipFactory(this, type);
			factories.put(type, factory);
		}
		return factory;
	}

	/**
	 * The diagram this node was added to, or null.
	 */
	public ClassDiagram diagram() {
		return getParent() instanceof ClassDiagram ? (ClassDiagram) getParent() : null;
	}

	/**
	 * Visits this node; ClassDiagram.accept visits the relationships separately.
	 */
	public abstract boolean accept(ClassDiagramVisitor visitor);

	@Override
	public RelationshipNode clone() {
		RelationshipNode clone = (RelationshipNode) super.clone();
		clone.factories = null;
		return clone;
	}

	/**
	 * Orders nodes by the qualified name of their language element.
	 */
	public static class Comparator implements java.util.Comparator<RelationshipNode> {

		public int compare(RelationshipNode node1, RelationshipNode node2) {
			String name1 = node1.model().identifier().qualifiedName();
			String name2 = node2.model().identifier().qualifiedName();
			if (name1 == null || name2 == null) {
				return name1 == null ? (name2 == null ? 0 : -1) : 1;
			}
			int result = name1.compareToIgnoreCase(name2);
			return result != 0 ? result : name1.compareTo(name2);
		}
	}
}
