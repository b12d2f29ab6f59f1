/*
 * Maps each class-diagram model object to a new GEF edit part, gives it the model and the owning
 * ClassDiagramEditor, and returns it. The editor is the only state; it is set once in the
 * constructor and handed to every part created. The four classifier kinds (class, enumeration,
 * interface, annotation) share one edit part type, while each connection, compartment, feature and
 * label kind gets its own.
 */
package com.normelin.uml.cls.editor;

import com.normelin.uml.cls.controller.AssociationEditPart;
import com.normelin.uml.cls.controller.AssociationLabelEditPart;
import com.normelin.uml.cls.controller.AssociationMultiplicityEditPart;
import com.normelin.uml.cls.controller.AttributeEditPart;
import com.normelin.uml.cls.controller.ClassDiagramEditPart;
import com.normelin.uml.cls.controller.ClassifierEditPart;
import com.normelin.uml.cls.controller.CompartmentEditPart;
import com.normelin.uml.cls.controller.ComponentEditPart;
import com.normelin.uml.cls.controller.DependencyEditPart;
import com.normelin.uml.cls.controller.GeneralizationEditPart;
import com.normelin.uml.cls.controller.NestingEditPart;
import com.normelin.uml.cls.controller.OperationEditPart;
import com.normelin.uml.cls.controller.PackageEditPart;
import com.normelin.uml.cls.controller.RealizationEditPart;
import com.normelin.uml.cls.model.AnnotationNode;
import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.AttributeNode;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassNode;
import com.normelin.uml.cls.model.ComponentNode;
import com.normelin.uml.cls.model.Dependency;
import com.normelin.uml.cls.model.EnumerationNode;
import com.normelin.uml.cls.model.Generalization;
import com.normelin.uml.cls.model.InterfaceNode;
import com.normelin.uml.cls.model.MultiplicityNode;
import com.normelin.uml.cls.model.Nesting;
import com.normelin.uml.cls.model.PackageNode;
import com.normelin.uml.cls.model.Realization;
import com.normelin.uml.controller.IElementEditPart;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.FeatureList;
import com.normelin.uml.model.Operation;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Polymorphic factory for EditParts.
 */
public class ControllerFactory implements EditPartFactory {

	/**
	 * Passed to every created part through setEditor; its class name is also used as the source
	 * class in the entry log record.
	 */
	private final ClassDiagramEditor classDiagramEditor;

	public ControllerFactory(ClassDiagramEditor classDiagramEditor) {
		this.classDiagramEditor = classDiagramEditor;
	}

	/**
	 * Returns an appropriate editPart for the model element, and configures
	 * it.
	 * @see org.eclipse.gef.EditPartFactory#createEditPart(EditPart, Object)
	 */
	public EditPart createEditPart(EditPart context, Object model) {
		// Logs the call with the model as its parameter before any checks, so null or unknown
		// models are recorded before the exception is thrown.
		ClassDiagramEditor.LOG.entering(classDiagramEditor.getClass().getName(), "createEditPart", model);
		
		IElementEditPart part = null;
		// The first matching instanceof test wins, so a model that is an instance of more than one
		// of these types gets the part of the earlier branch; place more specific types above
		// their supertypes when adding cases.
		if (model instanceof ClassDiagram) {
			part = new ClassDiagramEditPart();
		} else if (model instanceof ClassNode) {
			part = new ClassifierEditPart();
		} else if (model instanceof EnumerationNode) {
			part = new ClassifierEditPart();
		} else if (model instanceof InterfaceNode) {
			part = new ClassifierEditPart();
		} else if (model instanceof AnnotationNode) {
			part = new ClassifierEditPart();
		} else if (model instanceof FeatureList) {
			part = new CompartmentEditPart();
		} else if (model instanceof Attribute) {
			part = new AttributeEditPart();
		} else if (model instanceof AttributeNode) {
			part = new AssociationLabelEditPart();
		} else if (model instanceof Operation) {
			part = new OperationEditPart();
		} else if (model instanceof Generalization) {
			part = new GeneralizationEditPart();
		} else if (model instanceof Realization) {
			part = new RealizationEditPart();
		} else if (model instanceof Dependency) {
			part = new DependencyEditPart();
		} else if (model instanceof Nesting) {
			part = new NestingEditPart();
		} else if (model instanceof Association) {
			part = new AssociationEditPart();
		} else if (model instanceof MultiplicityNode) {
			part = new AssociationMultiplicityEditPart();
		} else if (model instanceof PackageNode) {
			part = new PackageEditPart();
		} else if (model instanceof ComponentNode) {
			part = new ComponentEditPart();
		} else {
			// A null model fails every instanceof test above and lands here, so it gets its own
			// message instead of a NullPointerException from getClass.
			if (model == null) {
				throw new IllegalArgumentException("model cannot be null");
			} else {
				throw new IllegalArgumentException("Unknown model: " + model.getClass().getName());
			}
		}
		// Every branch above either assigns part or throws, so part is never null here.
		part.setModel(model);
		part.setEditor(classDiagramEditor);
		// The cast holds only if each IElementEditPart class built above is also a GEF EditPart;
		// otherwise a ClassCastException is thrown here.
		return (EditPart) part;
	}
}
