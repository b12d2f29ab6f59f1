/*
 * Builds a copy of an association end together with its attribute label and multiplicity label;
 * every other element type throws UnsupportedOperationException. The first element cloned is kept
 * and returned by clone(). The end must be visited before its label nodes, because each label
 * clone is attached to the end clone seen last; labels visited before any end are cloned but left
 * unattached.
 */
package com.normelin.uml.cls.model;

import com.normelin.uml.model.Parameter;
import com.normelin.uml.model.impl.Element;

/**
 * Visitor creating a deep clone of a model element.
 */
public class DeepCloneVisitor implements ClassDiagramVisitor {

	/**
	 * Root of the copy; later clones never replace it.
	 */
	private Element clone;
	private AssociationEnd associationEnd;
	private AttributeNode attributeNode;
	private MultiplicityNode multiplicity;
	
	/**
	 * Returns null until a supported element has been visited.
	 */
	@Override
	public Element clone() {
		return clone;
	}

	/**
	 * Clones the element; the first element cloned becomes the root clone.
	 * @param element element to clone
	 */
	@SuppressWarnings("unchecked")
	private <T extends Element> T clone(T element) {
		// The unchecked cast holds only if the element's clone keeps its runtime type.
		T clone = (T) element.clone();
		if (this.clone == null) {
			this.clone = clone;
		}
		return clone;
	}

	private void unsupported() {
		// Thrown before the caller reaches its return statement, so an unsupported visit never
		// returns normally.
		throw new UnsupportedOperationException();
	}
	
	public boolean visitAssociation(Association association) {
		unsupported();
		return true;
	}

	public boolean visitAssociationEnd(AssociationEnd end) {
		this.associationEnd = clone(end);
		return true;
	}

	public boolean visitAttributeNode(AttributeNode attributeNode) {
		this.attributeNode = clone(attributeNode);
		if (attributeNode.position() != null) {
			// The clone gets its own position object from getCopy; a null position is left as
			// clone produced it.
			this.attributeNode.setPosition(attributeNode.position().getCopy());
		}
		if (associationEnd != null) {
			associationEnd.setAttributeNode(this.attributeNode);
		}
		return true;
	}

	public boolean visitMultiplicity(MultiplicityNode multiplicity) {
		this.multiplicity = clone(multiplicity);
		if (multiplicity.position() != null) {
			this.multiplicity.setPosition(multiplicity.position().getCopy());
		}
		if (associationEnd != null) {
			associationEnd.setMultiplicityNode(this.multiplicity);
		}
		return true;
	}

	public boolean visitClassDiagram(ClassDiagram classDiagram) {
		unsupported();
		return true;
	}

	public boolean visitDependency(Dependency dependency) {
		unsupported();
		return true;
	}

	public boolean visitGeneralization(Generalization generalization) {
		unsupported();
		return true;
	}

	public boolean visitAnnotationNode(AnnotationNode javaAnnotation) {
		unsupported();
		return true;
	}

	public boolean visitClassNode(ClassNode javaClass) {
		unsupported();
		return true;
	}

	public boolean visitComponentNode(ComponentNode javaComponent) {
		unsupported();
		return true;
	}

	public boolean visitEnumerationNode(EnumerationNode javaEnumeration) {
		unsupported();
		return true;
	}

	public boolean visitInterfaceNode(InterfaceNode javaInterface) {
		unsupported();
		return true;
	}

	public boolean visitPackageNode(PackageNode javaPackage) {
		unsupported();
		return true;
	}
	
	public boolean visitNesting(Nesting nesting) {
		unsupported();
		return true;
	}

	public boolean visitParameter(Parameter parameter) {
		unsupported();
		return true;
	}

	public boolean visitRealization(Realization realization) {
		unsupported();
		return true;
	}

	public boolean visitRelationshipEnd(RelationshipEnd end) {
		unsupported();
		return true;
	}
}
