/*
 * Undoes the linking done by ConnectToHandlesVisitor: each persisted classifier, package,
 * relationship end and attribute it visits is detached through disconnectFromElement. Every
 * override answers true, and all other element types keep the Stub behaviour.
 */
package com.normelin.uml.cls.model;

import com.normelin.uml.cls.model.persistence.PersistedAnnotation;
import com.normelin.uml.cls.model.persistence.PersistedAttribute;
import com.normelin.uml.cls.model.persistence.PersistedClass;
import com.normelin.uml.cls.model.persistence.PersistedClassDiagramVisitor;
import com.normelin.uml.cls.model.persistence.PersistedComponent;
import com.normelin.uml.cls.model.persistence.PersistedEnumeration;
import com.normelin.uml.cls.model.persistence.PersistedInterface;
import com.normelin.uml.cls.model.persistence.PersistedPackage;
import com.normelin.uml.cls.model.persistence.PersistedRelationshipEnd;

/**
 * This class performs the needed behavior when a ClassDiagramHandle is
 * disconnected from a diagram model.
 */
public class DisconnectFromHandlesVisitor extends PersistedClassDiagramVisitor.Stub {

	@Override
	public boolean visitAnnotation(PersistedAnnotation javaAnnotation) {
		javaAnnotation.disconnectFromElement();
		return true;
	}

	@Override
	public boolean visitClass(PersistedClass javaClass) {
		javaClass.disconnectFromElement();
		return true;
	}

	@Override
	public boolean visitEnumeration(PersistedEnumeration javaEnumeration) {
		javaEnumeration.disconnectFromElement();
		return true;
	}

	@Override
	public boolean visitInterface(PersistedInterface javaInterface) {
		javaInterface.disconnectFromElement();
		return true;
	}

	@Override
	public boolean visitComponent(PersistedComponent javaComponent) {
		javaComponent.disconnectFromElement();
		return true;
	}

	@Override
	public boolean visitPackage(PersistedPackage javaPackage) {
		javaPackage.disconnectFromElement();
		return true;
	}

	@Override
	public boolean visitRelationshipEnd(PersistedRelationshipEnd end) {
		// Ends and attributes are detached the same way as classifier nodes; this class changes no
		// diagram handle or manager state itself.
		end.disconnectFromElement();
		return true;
	}
	
	@Override
	public boolean visitAttribute(PersistedAttribute attribute) {
		attribute.disconnectFromElement();
		return true;
	}
}
