package com.normelin.uml.cls.model;

import com.normelin.uml.UMLException;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.IResourceChangeProcessor;
import com.normelin.uml.model.diagram.DiagramFactory;
import com.normelin.uml.model.diagram.LanguageElementNode;

import org.eclipse.core.runtime.IPath;

/**
 * Factory of class diagrams (files with the extension ucls): their handles, their nodes for the
 * language elements, and the processor that keeps them in step with changed code.
 */
public class ClassDiagramFactory extends DiagramFactory<ClassDiagram, ClassDiagramHandle> {

	public static final String FILE_EXTENSION = "ucls";

	public ClassDiagramFactory() {
		super(FILE_EXTENSION);
	}

	public ClassDiagramHandle createHandle(IPath path) {
		return new ClassDiagramHandle(this, path);
	}

	@Override
	protected IResourceChangeProcessor createResourceChangeProcessor() {
		return new ClassDiagramElementChangeProcessor();
	}

	/**
	 * A class, interface, enumeration, annotation, package or component node after the kind of the
	 * handle's element.
	 */
	@Override
	public LanguageElementNode createLanguageNode(ILanguageElementHandle handle) {
		switch (handle.getType()) {
		case CLASS:
			return new ClassNode(classifier(handle));
		case INTERFACE:
			return new InterfaceNode(classifier(handle));
		case ENUMERATION:
			return new EnumerationNode(classifier(handle));
		case ANNOTATION:
			return new AnnotationNode(classifier(handle));
		case PACKAGE:
			return new PackageNode(handle);
		case COMPONENT:
			return new ComponentNode(handle);
		default:
			throw new UMLException("A class diagram shows no " + handle.getType() + " (" + handle.identifier() + ")");
		}
	}

	private static IClassifierHandle classifier(ILanguageElementHandle handle) {
		if (!(handle instanceof IClassifierHandle)) {
			throw new UMLException(handle.identifier() + " of type " + handle.getType() + " has no classifier handle");
		}
		return (IClassifierHandle) handle;
	}
}
