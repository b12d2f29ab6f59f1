/*
 * Declares one visit callback for each class-diagram model type, each returning a boolean, on top
 * of the general DiagramVisitor. Two nested implementations cover the common cases. Stub does
 * nothing and answers true to everything, so a subclass overrides only the types it cares about.
 * Handler routes every callback to a single abstract visitElement and also answers true, so a
 * subclass can treat all element types in one place.
 */
package com.normelin.uml.cls.model;

import com.normelin.uml.model.Parameter;
import com.normelin.uml.model.diagram.DiagramVisitor;
import com.normelin.uml.model.impl.Element;

public interface ClassDiagramVisitor extends DiagramVisitor {

	boolean visitClassDiagram(ClassDiagram classDiagram);
	boolean visitAnnotationNode(AnnotationNode javaAnnotation);
	boolean visitClassNode(ClassNode javaClass);
	boolean visitEnumerationNode(EnumerationNode javaEnumeration);
	boolean visitInterfaceNode(InterfaceNode javaInterface);
	boolean visitComponentNode(ComponentNode javaComponent);
	boolean visitPackageNode(PackageNode javaPackage);

	/**
	 * Connection types follow; relationship ends and association ends have separate callbacks, so
	 * a visitor can treat the two kinds of end differently.
	 */
	boolean visitAssociation(Association association);
	boolean visitDependency(Dependency dependency);
	boolean visitGeneralization(Generalization generalization);
	boolean visitNesting(Nesting nesting);
	boolean visitRelationshipEnd(RelationshipEnd end);
	boolean visitAssociationEnd(AssociationEnd end);
	boolean visitRealization(Realization realization);
	
	/**
	 * AttributeNode and MultiplicityNode are the label nodes that DeepCloneVisitor attaches to a
	 * cloned association end.
	 */
	boolean visitAttributeNode(AttributeNode attributeNode);
	
	boolean visitMultiplicity(MultiplicityNode multiplicity);
	
	boolean visitParameter(Parameter parameter);
	
	/**
	 * Types nested in an interface are implicitly public and static, so Stub can be created or
	 * extended without an enclosing instance.
	 */
	public class Stub implements ClassDiagramVisitor {
		public boolean visitPackageNode(PackageNode javaPackage) {
			return true;
		}

		public boolean visitClassDiagram(ClassDiagram classDiagram) {
			return true;
		}

		public boolean visitAnnotationNode(AnnotationNode javaAnnotation) {
			return true;
		}

		public boolean visitClassNode(ClassNode javaClass) {
			return true;
		}

		public boolean visitEnumerationNode(EnumerationNode javaEnumeration) {
			return true;
		}

		public boolean visitInterfaceNode(InterfaceNode javaInterface) {
			return true;
		}

		public boolean visitComponentNode(ComponentNode javaComponent) {
			return true;
		}

		public boolean visitAssociation(Association association) {
			return true;
		}

		public boolean visitDependency(Dependency dependency) {
			return true;
		}

		public boolean visitGeneralization(Generalization generalization) {
			return true;
		}

		public boolean visitNesting(Nesting nesting) {
			return true;
		}

		public boolean visitRealization(Realization realization) {
			return true;
		}

		public boolean visitRelationshipEnd(RelationshipEnd end) {
			return true;
		}

		public boolean visitAssociationEnd(AssociationEnd end) {
			return true;
		}

		public boolean visitAttributeNode(AttributeNode attributeNode) {
			return true;
		}

		public boolean visitMultiplicity(MultiplicityNode multiplicity) {
			return true;
		}
		
		public boolean visitParameter(Parameter parameter) {
			return true;
		}
	}
	
	/**
	 * Also implicitly static. Each override below passes its parameter straight to visitElement,
	 * which requires every visited type to be an Element subtype.
	 */
	abstract class Handler implements ClassDiagramVisitor {
		/**
		 * Receives every visited element whatever its type; the callbacks below add nothing
		 * besides this call and the true result.
		 */
		public abstract void visitElement(Element element);

		public boolean visitAssociation(Association element) {
			visitElement(element);
			return true;
		}

		public boolean visitAssociationEnd(AssociationEnd element) {
			visitElement(element);
			return true;
		}

		public boolean visitAttributeNode(AttributeNode element) {
			visitElement(element);
			return true;
		}

		public boolean visitClassDiagram(ClassDiagram element) {
			visitElement(element);
			return true;
		}

		public boolean visitDependency(Dependency element) {
			visitElement(element);
			return true;
		}

		public boolean visitGeneralization(Generalization element) {
			visitElement(element);
			return true;
		}

		public boolean visitAnnotationNode(AnnotationNode element) {
			visitElement(element);
			return true;
		}

		public boolean visitClassNode(ClassNode element) {
			visitElement(element);
			return true;
		}

		public boolean visitComponentNode(ComponentNode element) {
			visitElement(element);
			return true;
		}

		public boolean visitEnumerationNode(EnumerationNode element) {
			visitElement(element);
			return true;
		}

		public boolean visitInterfaceNode(InterfaceNode element) {
			visitElement(element);
			return true;
		}
		public boolean visitPackageNode(PackageNode element) {
			visitElement(element);
			return true;
		}

		public boolean visitMultiplicity(MultiplicityNode element) {
			visitElement(element);
			return true;
		}

		public boolean visitNesting(Nesting element) {
			visitElement(element);
			return true;
		}

		/**
		 * Parameter comes from the general model package but is routed to visitElement like the
		 * diagram elements.
		 */
		public boolean visitParameter(Parameter element) {
			visitElement(element);
			return true;
		}

		public boolean visitRealization(Realization element) {
			visitElement(element);
			return true;
		}

		public boolean visitRelationshipEnd(RelationshipEnd element) {
			visitElement(element);
			return true;
		}
	}
}
