/*
 * Rebuilds a class diagram from its persisted form. visitClassDiagram creates the ClassDiagram and
 * copies its settings; it has to run before any node is visited, because node visits add to the
 * diagram it creates. Classifier-like elements all go through visitLanguageElement. That method
 * resolves the real language element through its language's factory, then finds, creates or
 * replaces the matching handle in the shared HandleManager. It then adds a positioned node to the
 * diagram. Relationships are restored by builder objects. Elements that cannot be restored are
 * reported through addProblemElement.
 */
package com.normelin.uml.cls.model.persistence;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassDiagramHandle;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.Dependency;
import com.normelin.uml.cls.model.Generalization;
import com.normelin.uml.cls.model.Nesting;
import com.normelin.uml.cls.model.Realization;
import com.normelin.uml.cls.model.RelationshipAddOptions;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.HandleManager;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.event.EventListener;
import com.normelin.uml.model.persistence.PersistedElement;
import com.normelin.uml.model.persistence.UnmarshalDiagramVisitor;

import java.util.HashSet;
import java.util.logging.Logger;

/**
 * {@link PersistedClassDiagramVisitor} that visits persisted class diagram elements and restores the diagram nodes.
 */
public class UnmarshalPersistedNodesVisitor extends UnmarshalDiagramVisitor implements PersistedClassDiagramVisitor {
   protected static final Logger LOG = FeatureActivator.logger(UnmarshalPersistedNodesVisitor.class);

   /**
    * The handle is kept by the superclass as diagramHandle, which later receives new language
    * element handles and supplies the node factory.
    */
   public UnmarshalPersistedNodesVisitor(ClassDiagramHandle diagramHandle) {
      super(diagramHandle);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void addProblemElement(PersistedElement<?> element) {
      // Besides recording the problem, relationship nodes get extra cleanup: a handle still
      // registered in the manager under the same identifier but held by no diagram is removed from
      // the manager.
      super.addProblemElement(element);
      if (element instanceof PersistedRelationshipNode)
      {
         PersistedRelationshipNode persistedNode = (PersistedRelationshipNode)element;
         ILanguageElementFactory factory = FeatureActivator.manager().getFactory(persistedNode.language());
         if (factory == null) {
            return; // Undecodeable node
         }
         // Remove handle if there is no diagram which has it
         LanguageElementIdentifier identifier = factory.createIdentifier(persistedNode);
         ILanguageElementHandle handle =
            FeatureActivator.manager().languageElementHandlesByIdentifier().get(identifier);
         // A handle that is absent, or that some diagram still holds, is left untouched.
         if (handle != null && handle.diagrams().size() == 0)
            FeatureActivator.manager().remove(identifier);
      }
   }

   /**
    * This casts the inherited field, so it returns the ClassDiagram only after visitClassDiagram
    * has assigned it.
    */
   @Override
   public ClassDiagram diagram() {
      return (ClassDiagram) diagram;
   }

   @Override
   public boolean visitClassDiagram(PersistedClassDiagram persistedDiagram) throws UMLException {
      // Each call replaces any previously built diagram with a fresh one for the same handle.
      diagram = new ClassDiagram((ClassDiagramHandle) diagramHandle);
      diagram().setShowIcons(persistedDiagram.showIcons());
      diagram().setAutomaticImage(persistedDiagram.automaticImage());
      diagram().setClassifierDisplayOptions(persistedDiagram.classifierDisplayOptions());
      diagram().setAssociationDisplayOptions(persistedDiagram.associationDisplayOptions());
      // A new options object must be installed first, because the six setters that follow reach it
      // through relationshipAddOptions().
      diagram().setRelationshipAddOptions(new RelationshipAddOptions());
      diagram().relationshipAddOptions().setAlwaysAddRelationships(persistedDiagram.alwaysAddRelationships());
      diagram().relationshipAddOptions().setAddAssociations(persistedDiagram.addAssociations());
      diagram().relationshipAddOptions().setAddDependencies(persistedDiagram.addDependencies());
      diagram().relationshipAddOptions().setAddGeneralizations(persistedDiagram.addGeneralizations());
      diagram().relationshipAddOptions().setAddNestingRelationships(persistedDiagram.addNestingRelationships());
      diagram().relationshipAddOptions().setAddRealizations(persistedDiagram.addRealizations());
      return true;
   }

   /**
    * Returns false and records a problem in three cases: the language has no factory, the element
    * cannot be looked up, or the existing handle is bound to a different element. Otherwise it
    * adds exactly one node and returns true.
    */
   private boolean visitLanguageElement(PersistedRelationshipNode persistedLanguageElement) {
      // Create handle if one doesn't exist already
      HandleManager manager = FeatureActivator.manager();
      ILanguageElementFactory factory = manager.getFactory(persistedLanguageElement.language());
      if (factory == null) {
         LOG.info("Problem unmarshalling " + persistedLanguageElement + " because the factory for "
            + persistedLanguageElement.language() + " cannot be found.");
         addProblemElement(persistedLanguageElement);
         return false;
      }

      // The identifier is both the lookup path to the language element and the key into the
      // manager's handle map.
      LanguageElementIdentifier identifier = factory.createIdentifier(persistedLanguageElement);
      Object languageElement = identifier.lookupLanguageElement();
      if (languageElement == null)
      {
         LOG.info("Problem unmarshalling " + persistedLanguageElement
            + " because its language element cannot be found.");
         addProblemElement(persistedLanguageElement);
         return false;
      }

      ILanguageElementHandle handle =
         manager.languageElementHandlesByIdentifier().get(identifier);

      // There is no such handle at all
      if (handle == null)
      {
         // A fresh handle is registered with this diagram's handle, so the diagram holds it from
         // the start.
         handle = factory.createHandle(languageElement);
         diagramHandle.addLanguageElementHandle(handle);
      }
      // There is a handle, but it doesn't match the language element
      else if (!handle.isMatchingElement(languageElement))
      {
         // The handle is still bound to another language element
         if (handle.hasLanguageElement())
         {
            // Skips this node entirely; the handle stays bound to its other element.
            handleNotMatchingElement(persistedLanguageElement);
            return false;
         }
         // The handle is unbound, so replace it with a new one
         else
         {
            // Here the old handle is unbound but does not match, so it is swapped out in place.
            // Listeners that are PersistedElements are moved over, and every diagram holding the
            // old handle gets the new one instead.
            ILanguageElementHandle newHandle = factory.createHandle(languageElement);

            // move listeners to the new handle
            for (EventListener listener : handle.listeners())
            {
               // we need to copy only listeners from this diagram
               // other listeners should remain at old handle
               if (listener instanceof PersistedElement)
                  newHandle.addListener(listener);
            }
            // add the new handle to all diagrams to which the old handle belongs
            for (DiagramHandle< ? > diagramHandle : new HashSet<DiagramHandle< ? >>(handle.diagrams()))
            {
               // The loop variable shadows the diagramHandle field. It runs over a copy of
               // handle.diagrams(), so removing the handle here does not disturb the iteration.
               diagramHandle.removeLanguageElementHandle(handle);
               diagramHandle.addLanguageElementHandle(newHandle);
            }

            // From here on the node is built for the new handle.
            handle = newHandle;
         }
      }
      // Bind the matching handle to the language element if it has none yet
      else if (!handle.hasLanguageElement()) {
         handle.setLanguageElement(languageElement);
      }

      // Create node
      RelationshipNode node = (RelationshipNode) diagramHandle.diagramFactory().createLanguageNode(handle);
      // The cast assumes the factory creates RelationshipNodes for every handle reaching this
      // point.
      node.setPosition(persistedLanguageElement.position());
      node.setSelfConnectionCorner(persistedLanguageElement.selfConnectionCorner());
      // If this is classifier node, set also classifier display options
      if (node instanceof ClassifierNode) {
         ClassifierNode classifierNode = (ClassifierNode) node;
         // Classifier nodes are assumed to come only from PersistedClassifier elements, or this
         // cast fails.
         PersistedClassifier persistedClassifier = (PersistedClassifier) persistedLanguageElement;
         classifierNode.setDisplayOptions(persistedClassifier.classifierDisplayOptions());
         // Move the persisted show flags into the filters and clear them
         if (persistedClassifier.classifierDisplayOptions().showAttributes() != null)
            classifierNode.classifierDisplayOptions().attributeFilter()
               .setShow(persistedClassifier.classifierDisplayOptions().showAttributes());
         // Legacy show flags are moved into the filters. For example, a persisted showAttributes
         // of false sets the attribute filter's show to false, and the flag is then cleared to
         // null. If the flag is already null, the filter keeps its own setting.
         classifierNode.classifierDisplayOptions().setShowAttributes(null);
         if (persistedClassifier.classifierDisplayOptions().showOperations() != null)
            classifierNode.classifierDisplayOptions().operationFilter()
               .setShow(persistedClassifier.classifierDisplayOptions().showOperations());
         // Operations follow the same move-and-clear rule as attributes.
         classifierNode.classifierDisplayOptions().setShowOperations(null);
      }
      // Add node
      diagram().addNode(node);

      return true;
   }

   /**
    * The message names the qualified name and project. The element is then recorded like any other
    * problem, which may drop its orphaned handle.
    */
   private void handleNotMatchingElement(PersistedRelationshipNode persistedJavaNode) {
      LOG.info("Problem unmarshalling classifier '" + persistedJavaNode.qualifiedName()
         + "' in '" + persistedJavaNode.projectName()
         + "' because it does not match its handle.");
      addProblemElement(persistedJavaNode);
   }

   @Override
   public boolean visitAnnotation(PersistedAnnotation persistedAnnotation) {
      // Annotations, classes, enumerations, interfaces, components and packages all share the
      // single node path in visitLanguageElement.
      return visitLanguageElement(persistedAnnotation);
   }

   @Override
   public boolean visitClass(PersistedClass persistedClass) {
      return visitLanguageElement(persistedClass);
   }

   @Override
   public boolean visitEnumeration(PersistedEnumeration persistedEnumeration) {
      return visitLanguageElement(persistedEnumeration);
   }

   @Override
   public boolean visitInterface(PersistedInterface persistedInterface) {
      return visitLanguageElement(persistedInterface);
   }
   
   @Override
   public boolean visitComponent(PersistedComponent persistedComponent) {
      return visitLanguageElement(persistedComponent);
   }
   
   @Override
   public boolean visitPackage(PersistedPackage persistedPackage) {
      return visitLanguageElement(persistedPackage);
   }

   @Override
   public boolean visitAssociation(PersistedAssociation persistedAssociation) throws UMLException {
      // Associations use their own builder. The other relationship kinds share the generic
      // RelationshipBuilder, each starting from a new, empty model object, and the builder's
      // result is returned as the visit result.
      return new AssociationBuilder(this, persistedAssociation, new Association()).build();
   }

   @Override
   public boolean visitDependency(PersistedDependency persistedDependency) throws UMLException {
      // The type arguments pair the persisted dependency with the Dependency model it fills.
      return new RelationshipBuilder<PersistedDependency, Dependency>(this, persistedDependency, new Dependency()).build();
   }

   @Override
   public boolean visitGeneralization(PersistedGeneralization persistedGeneralization) throws UMLException {
      return new RelationshipBuilder<PersistedGeneralization, Generalization>(this, persistedGeneralization, new Generalization()).build();
   }

   @Override
   public boolean visitNesting(PersistedNesting persistedNesting) throws UMLException {
      return new RelationshipBuilder<PersistedNesting, Nesting>(this, persistedNesting, new Nesting()).build();
   }

   @Override
   public boolean visitRealization(PersistedRealization persistedRealization) throws UMLException {
      return new RelationshipBuilder<PersistedRealization, Realization>(this, persistedRealization, new Realization()).build();
   }


   @Override
   public boolean visitAttribute(PersistedAttribute attribute) {
      // Attributes, multiplicities and relationship ends need no action in this visitor; it just
      // returns true.
      return true;
   }

   @Override
   public boolean visitMultiplicity(PersistedMultiplicity multiplicity) {
      return true;
   }

   @Override
   public boolean visitRelationshipEnd(PersistedRelationshipEnd end) {
      return true;
   }
}
