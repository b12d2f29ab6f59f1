package com.normelin.uml.cls.model;

import com.normelin.uml.cls.Activator;

import com.normelin.uml.cls.model.persistence.MarshalClassDiagramVisitor;
import com.normelin.uml.cls.model.persistence.PersistedAnnotation;
import com.normelin.uml.cls.model.persistence.PersistedAssociation;
import com.normelin.uml.cls.model.persistence.PersistedClass;
import com.normelin.uml.cls.model.persistence.PersistedClassDiagram;
import com.normelin.uml.cls.model.persistence.PersistedComponent;
import com.normelin.uml.cls.model.persistence.PersistedDependency;
import com.normelin.uml.cls.model.persistence.PersistedEnumeration;
import com.normelin.uml.cls.model.persistence.PersistedGeneralization;
import com.normelin.uml.cls.model.persistence.PersistedInterface;
import com.normelin.uml.cls.model.persistence.PersistedNesting;
import com.normelin.uml.cls.model.persistence.PersistedPackage;
import com.normelin.uml.cls.model.persistence.PersistedRealization;
import com.normelin.uml.cls.model.persistence.UnmarshalPersistedNodesVisitor;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.HandleManager;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.diagram.DiagramFactory;
import com.thoughtworks.xstream.XStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Handle of one class diagram file. The file holds a PersistedClassDiagram; the diagram model is
 * built from it with UnmarshalPersistedNodesVisitor and the relationship builders, and written
 * back with MarshalClassDiagramVisitor. While read, the persisted elements are attached to the
 * language element handles (ConnectToHandlesVisitor), so a closed diagram follows renames and
 * moves of its elements.
 */
public class ClassDiagramHandle extends DiagramHandle<ClassDiagram> {

	/**
	 * The persisted diagram class first, then every kind a file can hold.
	 */
	private static final Class<?>[] PERSISTED_TYPES = { PersistedClassDiagram.class, PersistedAnnotation.class,
			PersistedClass.class, PersistedEnumeration.class, PersistedInterface.class, PersistedComponent.class,
			PersistedPackage.class, PersistedAssociation.class, PersistedDependency.class,
			PersistedGeneralization.class, PersistedNesting.class, PersistedRealization.class };

	public ClassDiagramHandle(DiagramFactory<ClassDiagram, ?> diagramFactory, IPath path) {
		super(diagramFactory, path);
	}

	public ClassDiagramHandle(DiagramFactory<ClassDiagram, ?> diagramFactory, HandleManager manager, IPath path) {
		super(diagramFactory, manager, path);
	}

	/**
	 * The class diagram as last read or saved; null for a file without content.
	 */
	@Override
	public PersistedClassDiagram persistedDiagram() {
		return (PersistedClassDiagram) super.persistedDiagram();
	}

	@Override
	protected ClassDiagram createDiagram() {
		ClassDiagram diagram = new ClassDiagram(this);
		// A new diagram shows the features that the FeatureDisplayFilter preferences ask for.
		if (Activator.instance() != null) {
			IPreferenceStore store = Activator.instance().getPreferenceStore();
			diagram.classifierDisplayOptions().attributeFilter().getPreferences(store);
			diagram.classifierDisplayOptions().operationFilter().getPreferences(store);
		}
		return diagram;
	}

	/**
	 * Restores nodes, options and relationships; elements whose language element or end node is
	 * gone are left out. The model is built from a copy, so that it shares no options or positions
	 * with the persisted diagram, which stays as read until the next save.
	 */
	@Override
	protected ClassDiagram unmarshal(Object persistedDiagram) {
		XStream xstream = xstream();
		PersistedClassDiagram copy = (PersistedClassDiagram) xstream.fromXML(xstream.toXML(persistedDiagram));
		UnmarshalPersistedNodesVisitor visitor = new UnmarshalPersistedNodesVisitor(this);
		copy.accept(visitor);
		return visitor.diagram() == null ? createDiagram() : visitor.diagram();
	}

	@Override
	protected Object marshal(ClassDiagram diagram) {
		MarshalClassDiagramVisitor visitor = new MarshalClassDiagramVisitor();
		diagram.accept(visitor);
		return visitor.persistedDiagram();
	}

	/**
	 * A file written before nodes kept their file names makes the handle dirty, so that saving
	 * adds them.
	 */
	@Override
	protected void connect(Object persistedDiagram) {
		ConnectToHandlesVisitor visitor = new ConnectToHandlesVisitor(this);
		((PersistedClassDiagram) persistedDiagram).accept(visitor);
		if (visitor.fileNameMissing()) {
			setDirty();
		}
	}

	@Override
	protected void disconnect(Object persistedDiagram) {
		((PersistedClassDiagram) persistedDiagram).accept(new DisconnectFromHandlesVisitor());
	}

	@Override
	protected Class<?>[] persistedTypes() {
		return PERSISTED_TYPES.clone();
	}

	/**
	 * Positions and bendpoints are written as attributes.
	 */
	@Override
	protected XStream xstream() {
		XStream xstream = super.xstream();
		xstream.alias("point", Point.class);
		xstream.useAttributeFor(Point.class, "x");
		xstream.useAttributeFor(Point.class, "y");
		xstream.useAttributeFor(Rectangle.class, "x");
		xstream.useAttributeFor(Rectangle.class, "y");
		xstream.useAttributeFor(Rectangle.class, "width");
		xstream.useAttributeFor(Rectangle.class, "height");
		return xstream;
	}

	/**
	 * The handle of this diagram with the identifier; null also for no identifier (a relationship
	 * end whose node is not in the file).
	 */
	@Override
	public ILanguageElementHandle languageElementHandle(LanguageElementIdentifier identifier) {
		return identifier == null ? null : super.languageElementHandle(identifier);
	}
}
