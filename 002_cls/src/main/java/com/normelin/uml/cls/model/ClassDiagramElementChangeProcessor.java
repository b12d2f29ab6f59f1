/*
 * Brings class diagrams up to date after workspace resource deltas touch source elements.
 * initialize collects the language-element handles for the resource path and declines deltas that
 * class diagrams need not see; it must run before the other callbacks, which read that set. On
 * deletion, nodes are removed from open diagrams and the handles from the model manager. On
 * change, each handle's element is looked up again. Open diagrams then get one compound command
 * that removes vanished nodes and updates relationships, while closed diagrams are reconnected
 * through a visitor.
 */
package com.normelin.uml.cls.model;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementType;
import com.normelin.uml.model.ResourceChangeProcessor;
import com.normelin.uml.model.command.EmptyCommand;
import com.normelin.uml.model.command.RemoveLanguageElementNodeCommand;
import com.normelin.uml.model.diagram.LanguageElementNode;
import com.normelin.uml.util.KeySet;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.swt.widgets.Display;

public class ClassDiagramElementChangeProcessor extends ResourceChangeProcessor {
    private static final Logger LOG = FeatureActivator.logger(ClassDiagramElementChangeProcessor.class);

    /**
     * Filled by initialize; it stays null if the base initialize declines the delta.
     */
    private Set<ILanguageElementHandle> languageElements;

    @Override
    public boolean initialize(IResourceDelta delta) {
        if (!super.initialize(delta)) {
            return false;
        }
        
        // The HashSet copy keeps the later manager.remove calls in resourceDeleted from affecting
        // this set.
        languageElements = new HashSet<ILanguageElementHandle>(manager
                .languageElementHandles(resourcePath));

        // Filtering applies only when the path maps to exactly one handle; with zero or several
        // handles the delta is accepted.
        if (languageElements.size() == 1) {
            ILanguageElementHandle handle = languageElements.iterator().next();
            if (handle.getType() == LanguageElementType.COMPONENT) {
                // components are not shown in class diagrams
                return false; 
            }
            
            if (handle.getType() == LanguageElementType.PACKAGE) {
                // a package delta whose affected children contain no files is ignored
                int fileCount = 0;
                for (IResourceDelta child : delta.getAffectedChildren()) {
                    if (child.getResource() instanceof IFile) {
                        fileCount++;
                    }
                }
                // For example, a package delta whose three affected children are all folders gives
                // fileCount 0 and is declined. A delta with no affected children at all has length
                // 0 and is still accepted.
                if (delta.getAffectedChildren().length > 0 && fileCount == 0) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void resourceAdded() {
        // not handled
    }

    @Override
    public void resourceDeleted() {
        // Only open class diagrams are visited here.
        for (ClassDiagramHandle classDiagramHandle : impactedDiagrams(true)) {
            CompoundCommand command = new CompoundCommand();
            for (ILanguageElementHandle handle : languageElements) {
                LanguageElementNode node = classDiagramHandle.diagram().getNode(handle.identifier());
                if (node != null) {
                    command.add(new RemoveLanguageElementNodeCommand(node, false));
                    // A handle leaves a diagram's handle set only when that diagram actually has a
                    // node for it.
                    classDiagramHandle.languageElementHandles().remove(handle);
                }
            }
            // All removals for one diagram run together as a single compound command.
            classDiagramHandle.execute(command);
        }

        // handles have been removed from the open diagrams,
        // now remove them from the model manager
        for (ILanguageElementHandle handle : languageElements) {
            // The manager entries are removed only after every open diagram has dropped its nodes.
            manager.remove(handle.identifier());
        }
    }

    @Override
    public void resourceMoved() {
        // not handled
    }

    @Override
    public void resourceChanged() throws UMLException {
        LOG.finest("changed classifiers: " + languageElements);

        // Handles are refreshed first, so the set of vanished elements is known before any diagram
        // is edited.
        Set<ILanguageElementHandle> deletedHandles = processLanguageElements();

        processImpactedDiagrams(deletedHandles);
    }

    private Set<ILanguageElementHandle> processLanguageElements() {
        Set<ILanguageElementHandle> deletedHandles = new HashSet<ILanguageElementHandle>();
        for (ILanguageElementHandle handle : languageElements) {
            // Handles that have no element yet are skipped and so never count as deleted.
            if (!handle.hasLanguageElement()) {
                continue;
            }
            final Object languageElement = handle.identifier().findLanguageElement();
            if (languageElement == null || !handle.isMatchingElement(languageElement)) {
                // element is no longer there or an element of another type with the same fully qualified name
                deletedHandles.add(handle);
            } else {
                // syncExec blocks until the display thread has stored the new element in the
                // handle.
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        handle.setLanguageElement(languageElement);
                    }
                });
            }
        }
        return deletedHandles;
    }

    private void processImpactedDiagrams(Set<ILanguageElementHandle> deletedHandles) {
        // Passing null selects both open and closed class diagrams.
        for (final ClassDiagramHandle classDiagramHandle : impactedDiagrams(null)) {
            if (classDiagramHandle.isOpen()) {
                final CompoundCommand compoundCommand = new CompoundCommand();
                // Two changed types of one file both offer the relationship between them: it is
                // added once.
                Set<Relationship> added = new KeySet<Relationship>(new Relationship.KeyFactory());

                for (ILanguageElementHandle handle : languageElements) {
                    // The cast assumes that any node a class diagram holds for a changed handle is
                    // a RelationshipNode.
                    RelationshipNode node = (RelationshipNode) classDiagramHandle.diagram().getNode(handle.identifier());
                    if (node == null) {
                        continue;
                    }

                    // A deleted element's node is only removed; relationship handling is skipped
                    // for it.
                    if (deletedHandles.contains(handle)) {
                        compoundCommand.add(new RemoveLanguageElementNodeCommand(node, false));
                        continue;
                    }
                    
                    // handle deleted relationships first, this way we don't delete connections we might create later

                    RelationshipHelper.handleDeletedRelationships(compoundCommand, node);
                    
                    RelationshipHelper.handleBidirectionalAssociations(compoundCommand, node);

                    // add

                    ClassDiagram diagram = classDiagramHandle.diagram();
                    
                    if (diagram.relationshipAddOptions().alwaysAddRelationships()) {
                        // For example, if types A and B from one file both changed, the A–B
                        // relationship is created for A and recorded in added. For B, removeAll
                        // drops the equal-keyed copy, so only one connection is added.
                        Set<Relationship> relationships = RelationshipFactory.createRelationships(node, diagram.relationshipNodes(), false);
                        relationships.removeAll(added);
                        added.addAll(relationships);
                        Command command = RelationshipFactory.makeAddConnectionCommands(null, relationships);
                        // makeAddConnectionCommands may return null, for instance when there is
                        // nothing to connect.
                        if (command != null) {
                            compoundCommand.add(command);
                        }
                    }
                }
                // Only a non-empty compound is executed, with an EmptyCommand labelled "Source
                // Code changed" appended at its end.
                if (compoundCommand.size() > 0) {
                    compoundCommand.add(new EmptyCommand("Source Code changed"));
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            classDiagramHandle.execute(compoundCommand);
                        }
                    });
                }
                
            } else {
                // A closed diagram gets no commands; its persisted form, when present, is walked
                // by ConnectToHandlesVisitor.
                ConnectToHandlesVisitor visitor = new ConnectToHandlesVisitor(classDiagramHandle);
                if (classDiagramHandle.persistedDiagram() != null) {
                    classDiagramHandle.persistedDiagram().accept(visitor);
                }
            }
        }
    }

    private Set<ClassDiagramHandle> impactedDiagrams(Boolean open) {
        Set<ClassDiagramHandle> diagrams = new HashSet<ClassDiagramHandle>();
        for (ILanguageElementHandle handle : languageElements) {
            for (DiagramHandle diagramHandle : handle.diagrams()) {
                // A non-null open filters by open state, and non-class-diagram handles are always
                // skipped. The HashSet yields a diagram once even when several handles share it.
                if ((open != null && diagramHandle.isOpen() != open.booleanValue())
                    || !(diagramHandle instanceof ClassDiagramHandle)) {
                    continue;
                }
                diagrams.add((ClassDiagramHandle) diagramHandle);
            }
        }
        return diagrams;
    }
}
