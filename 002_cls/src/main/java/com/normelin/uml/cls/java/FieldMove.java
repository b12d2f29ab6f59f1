package com.normelin.uml.cls.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.cls.model.ClassDiagramHandle;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.command.MoveAssociationEndCommand;
import com.normelin.uml.cls.model.persistence.PersistedAssociation;
import com.normelin.uml.cls.model.persistence.PersistedRelationshipEnd;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.impl.CommandChange;
import com.normelin.uml.model.persistence.PersistedConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.gef.commands.Command;
import org.eclipse.ltk.core.refactoring.Change;

/**
 * Moves association ends for one attribute from the handle's classifier to the destination. Open
 * diagrams get undoable commands; closed diagrams have their persisted connection ends renamed
 * directly.
 */
public class FieldMove extends CommandChange<IClassifierHandle> {
	private static final Logger LOG = FeatureActivator.logger(FieldMove.class);
	private final Attribute sourceAttribute;
	protected final IClassifierHandle destinationHandle;
	/**
	 * The persisted ends renamed in closed diagrams, with their diagram: marked dirty, and renamed
	 * back by the undo.
	 */
	private final Map<PersistedRelationshipEnd, ClassDiagramHandle> movedEnds = new HashMap<>();
	
	public FieldMove(IClassifierHandle classHandle, Attribute sourceAttribute,
			IClassifierHandle destinationHandle)
	{
		super(classHandle);
		this.sourceAttribute = sourceAttribute;
		this.destinationHandle = destinationHandle;
	}
	
	public Change perform() {
		LOG.fine("Moving " + handle.identifier().qualifiedName() + "." + sourceAttribute.name()
				+ " to " + destinationHandle.identifier().qualifiedName());
		// Refreshed first so the destination can look up the attribute that has just been moved
		// into it.
		destinationHandle.refreshLanguageElement();
		for (DiagramHandle<?> current : handle.diagrams()) {
			if (!(current instanceof ClassDiagramHandle)) continue;
			ClassDiagramHandle diagramHandle = (ClassDiagramHandle) current;
			if (diagramHandle.isOpen()) {
				ClassifierNode target = (ClassifierNode)
						diagramHandle.diagram().getNode(destinationHandle.identifier());
				// Diagrams that lack the destination node or the moved attribute are skipped.
				if (target == null) continue;
				Attribute targetAttribute = destinationHandle.attribute(sourceAttribute.name());
				if (targetAttribute == null) continue;
				ClassifierNode source = (ClassifierNode)
						diagramHandle.diagram().getNode(handle.identifier());
				AssociationEnd end = source.associationEnd(sourceAttribute);
				Command command = new MoveAssociationEndCommand(
						null, end, target, targetAttribute);
				addCommand(diagramHandle, command);
			} else {
				for (PersistedConnection connection : diagramHandle.persistedDiagram().connections()) {
					if (!(connection instanceof PersistedAssociation)) continue;
					PersistedAssociation association = (PersistedAssociation) connection;
					// Both ends are checked; a match on either marks the diagram dirty.
					if (updateEnd(association.sourceEnd())) {
						diagramHandle.setDirty();
						movedEnds.put(association.sourceEnd(), diagramHandle);
					}
					if (updateEnd(association.targetEnd())) {
						diagramHandle.setDirty();
						movedEnds.put(association.targetEnd(), diagramHandle);
					}
				}
			}
		}
		// Commands queued for all open diagrams run together here.
		executeCommands();
		// The returned change is the undo: it refreshes the destination again, undoes the queued
		// commands and gives the renamed persisted ends their old name back. Its code changes come
		// after it, so the destination's file is left to the undone commands too: its delta would
		// check the ends against the source before the source is read again.
		return new CommandChange<IClassifierHandle>(handle) {
			@Override
			public Change perform() {
				FeatureActivator.instance().resourceChangeListener().refactored(destinationHandle.identifier().path());
				destinationHandle.refreshLanguageElement();
				FieldMove.this.undoCommands();
				for (Map.Entry<PersistedRelationshipEnd, ClassDiagramHandle> moved : movedEnds.entrySet()) {
					moved.getKey().setName(handle.identifier().qualifiedName());
					moved.getKey().setFileName(handle.identifier().path().toPortableString());
					moved.getValue().setDirty();
				}
				return null;
			}
		};
	}
	
	/**
	 * Matches an end by owner name and attribute name, and ends without an attribute never match.
	 * Example: an end named "p.A" holding attribute "x", moving to "p.B", becomes "p.B", with the
	 * file of p.B.
	 */
	private boolean updateEnd(PersistedRelationshipEnd end) {
		if (end.name().equals(handle.identifier().qualifiedName())
			&& end.attribute() != null
			&& end.attribute().name().equals(sourceAttribute.name()))
		{
			end.setName(destinationHandle.identifier().qualifiedName());
			end.setFileName(destinationHandle.identifier().path().toPortableString());
			return true;
		}
		return false;
	}
}
