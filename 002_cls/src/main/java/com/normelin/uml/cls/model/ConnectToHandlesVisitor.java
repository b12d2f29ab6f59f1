/*
 * Walks a persisted class diagram and links each stored element to a live handle from the diagram
 * handle's HandleManager. Classifier and package nodes get a handle, either found by identifier or
 * newly created and registered. Relationship ends reuse a handle already added to the diagram
 * handle. Attributes reuse, or add, an Attribute of the handle recorded at the last relationship
 * end. A relationship end must therefore be visited after its element's node and before its
 * attributes, and fileNameMissing is read once the walk is done.
 */
package com.normelin.uml.cls.model;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.model.persistence.PersistedAnnotation;
import com.normelin.uml.cls.model.persistence.PersistedAttribute;
import com.normelin.uml.cls.model.persistence.PersistedClass;
import com.normelin.uml.cls.model.persistence.PersistedClassDiagramVisitor;
import com.normelin.uml.cls.model.persistence.PersistedComponent;
import com.normelin.uml.cls.model.persistence.PersistedEnumeration;
import com.normelin.uml.cls.model.persistence.PersistedInterface;
import com.normelin.uml.cls.model.persistence.PersistedPackage;
import com.normelin.uml.cls.model.persistence.PersistedRelationshipEnd;
import com.normelin.uml.cls.model.persistence.PersistedRelationshipNode;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.HandleManager;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;

import java.util.logging.Logger;

/**
 * This class performs the needed behavior when a ClassDiagramHandle is 
 * reconnected with a diagram model.
 */
public class ConnectToHandlesVisitor extends PersistedClassDiagramVisitor.Stub {

	private final HandleManager manager;
	private final ClassDiagramHandle classDiagramHandle;
	private static final Logger LOG = FeatureActivator.logger(ConnectToHandlesVisitor.class);
	
	public ConnectToHandlesVisitor(ClassDiagramHandle classDiagramHandle) {
		manager = classDiagramHandle.manager();
		this.classDiagramHandle = classDiagramHandle;
	}

	// Handle of the most recently visited relationship end; its attributes are visited next.
	private ILanguageElementHandle handle = null;
	/**
	 * Set as soon as any visited node has a null file name and never reset, so one visitor
	 * instance reports on one whole walk.
	 */
	private boolean fileNameMissing = false;
	
	public boolean fileNameMissing() {
		return fileNameMissing;
	}
	
	/**
	 * Returns false when no factory is registered for the node's language, which leaves the node
	 * unlinked; the visit methods below ignore that result and answer true.
	 */
	private boolean visitLanguageElement(PersistedRelationshipNode languageElement) {
		if (languageElement.fileName() == null) {
			fileNameMissing = true;
		}
		ILanguageElementFactory factory = manager.getFactory(languageElement.language());
		if (factory == null) {
			return false;
		}
		LanguageElementIdentifier identifier = factory.createIdentifier(languageElement);
		// This local shadows the field, so the nodes visited here never change the handle that
		// visitAttribute uses.
		ILanguageElementHandle handle = manager.languageElementHandlesByIdentifier().get(identifier);
		if (handle == null) {
			handle = factory.createHandle(languageElement);
			manager.add(handle);
		}
		classDiagramHandle.addLanguageElementHandle(handle);
		// A node that is already attached keeps its element; only its diagram handle is refreshed.
		if (!languageElement.isAttached()) {
			languageElement.attachToElement(handle);
		}
		languageElement.setDiagramHandle(classDiagramHandle);
		return true;
	}
	
	@Override
	public boolean visitAnnotation(PersistedAnnotation javaAnnotation) {
		visitLanguageElement(javaAnnotation);
		return true;
	}

	@Override
	public boolean visitClass(PersistedClass javaClass) {
		visitLanguageElement(javaClass);
		return true;
	}

	@Override
	public boolean visitEnumeration(PersistedEnumeration javaEnumeration) {
		visitLanguageElement(javaEnumeration);
		return true;
	}

	@Override
	public boolean visitInterface(PersistedInterface javaInterface) {
		visitLanguageElement(javaInterface);
		return true;
	}

	@Override
	public boolean visitComponent(PersistedComponent javaComponent) {
		visitLanguageElement(javaComponent);
		return true;
	}

	@Override
	public boolean visitPackage(PersistedPackage javaPackage) {
		visitLanguageElement(javaPackage);
		return true;
	}

	@Override
	public boolean visitRelationshipEnd(PersistedRelationshipEnd end) {
		// Only handles already added to this diagram handle are found, such as those added by the
		// classifier and package visits above.
		handle = classDiagramHandle.languageElementHandle(end.identifier());
		if (handle == null) {
			LOG.fine("PersistedRelationshipEnd " + end.name() + " is not in diagram " + classDiagramHandle.path());
			// This is the only visit method here that can answer false; in that case the field
			// keeps the null handle.
			return false;
		}
		if (!end.isAttached()) {
			end.attachToElement(handle);
		}
		end.setDiagramHandle(classDiagramHandle);
		return true;
	}
	
	@Override
	public boolean visitAttribute(PersistedAttribute persistedAttribute) {
		// Relies on the preceding visitRelationshipEnd having set the handle to a classifier
		// handle.
		IClassifierHandle typeHandle = (IClassifierHandle) handle;
		Attribute attribute = typeHandle.attribute(persistedAttribute.name());
		// A missing attribute is created only when the handle's attribute list reports isReset.
		// Otherwise the persisted attribute stays unattached but still gets the diagram handle.
		if ((attribute == null) && typeHandle.attributes().isReset()) {
			attribute = new Attribute(handle.factory());
			attribute.setName(persistedAttribute.name());
			typeHandle.attributes().add(attribute);
		}
		if (attribute != null && !persistedAttribute.isAttached()) {
			persistedAttribute.attachToElement(attribute);
		}
		persistedAttribute.setDiagramHandle(classDiagramHandle);
		return true;
	}
}
