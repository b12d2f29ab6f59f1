/*
 * Turns a class diagram into its persisted form by visiting it. The diagram visit creates the
 * persisted diagram and copies its diagram-wide options. Each node visit adds a persisted node
 * identified by language, project, qualified name and file path. Each relationship visit adds a
 * persisted connection whose ends are identified the same way, plus its bendpoints. Association
 * details span consecutive calls: visitAssociation keeps the new persisted association,
 * visitAssociationEnd selects one of its ends, and visitMultiplicity writes into that end, so the
 * traversal must visit an association before its ends and each end before its multiplicity.
 */
package com.normelin.uml.cls.model.persistence;

import com.normelin.uml.UMLException;
import com.normelin.uml.cls.Activator;
import com.normelin.uml.cls.model.AnnotationNode;
import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.cls.model.AttributeNode;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassDiagramVisitor;
import com.normelin.uml.cls.model.ClassNode;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.ComponentNode;
import com.normelin.uml.cls.model.Dependency;
import com.normelin.uml.cls.model.EnumerationNode;
import com.normelin.uml.cls.model.Generalization;
import com.normelin.uml.cls.model.InterfaceNode;
import com.normelin.uml.cls.model.MultiplicityNode;
import com.normelin.uml.cls.model.Nesting;
import com.normelin.uml.cls.model.PackageNode;
import com.normelin.uml.cls.model.Realization;
import com.normelin.uml.cls.model.Relationship;
import com.normelin.uml.cls.model.RelationshipEnd;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.model.Parameter;
import com.normelin.uml.model.diagram.ConnectionEnd;
import com.normelin.uml.model.persistence.MarshalDiagramVisitor;

public class MarshalClassDiagramVisitor
    extends MarshalDiagramVisitor<PersistedClassDiagram>
    implements ClassDiagramVisitor
{

    /**
     * Needs to run before any node or relationship visit, because it replaces persistedDiagram and
     * every later visit adds to it.
     */
    public boolean visitClassDiagram( ClassDiagram classDiagram )
    {
        persistedDiagram = new PersistedClassDiagram();
        // Options are cloned rather than shared with the live diagram.
        persistedDiagram.setClassifierDisplayOptions( classDiagram.classifierDisplayOptions().clone() );
        persistedDiagram.setAssociationDisplayOptions( classDiagram.associationDisplayOptions().clone() );
        persistedDiagram.setShowIcons( classDiagram.showIcons() );

        persistedDiagram.setAlwaysAddRelationships( classDiagram.relationshipAddOptions().alwaysAddRelationships() );
        persistedDiagram.setAddAssociations( classDiagram.relationshipAddOptions().addAssociations() );
        persistedDiagram.setAddDependencies( classDiagram.relationshipAddOptions().addDependencies() );
        persistedDiagram.setAddGeneralizations( classDiagram.relationshipAddOptions().addGeneralizations() );
        persistedDiagram.setAddNestingRelationships( classDiagram.relationshipAddOptions().addNestingRelationships() );
        persistedDiagram.setAddRealizations( classDiagram.relationshipAddOptions().addRealizations() );
        // Stamps the running plug-in's bundle version into the persisted diagram.
        persistedDiagram.setVersion( Activator.instance().getBundleVersion() );

        persistedDiagram.setAutomaticImage( classDiagram.automaticImage() );

        return true;
    }

    /**
     * Shared by every node visit. It adds the given empty persisted node to the diagram first and
     * then fills that same object from the node's model.
     */
    private boolean visitJavaNode( RelationshipNode relationshipNode, PersistedRelationshipNode persistedNode )
        throws UMLException
    {
        persistedDiagram.addNode( persistedNode );

        persistedNode.setPosition( relationshipNode.position() );

        persistedNode.setLanguage( relationshipNode.model().factory().type() );
        persistedNode.setQualifiedName( relationshipNode.model().identifier().qualifiedName() );
        persistedNode.setProjectName( relationshipNode.model().identifier().projectName() );
        // The path is stored in its portable string form rather than the platform's own form.
        persistedNode.setFileName( relationshipNode.model().identifier().path().toPortableString() );

        persistedNode.setSelfConnectionCorner( relationshipNode.selfConnectionCorner() );

        persistedNode.setBinary( relationshipNode.model().isBinary() );

        // Only classifier nodes carry display options, and the persisted node passed with one
        // needs to be a PersistedClassifier or the cast fails.
        if ( relationshipNode instanceof ClassifierNode )
        {
            ClassifierNode javaClassifier = (ClassifierNode)relationshipNode;
            PersistedClassifier classifier = (PersistedClassifier)persistedNode;
            // Cloning first means the nulling below changes only the persisted copy, not the
            // node's own options.
            classifier.setDisplayOptions( javaClassifier.classifierDisplayOptions().clone() );

            //do not persist unnecessary member display options
            classifier.classifierDisplayOptions().setShowAttributes( null );
            classifier.classifierDisplayOptions().setShowOperations( null );
        }

        return true;
    }

    public boolean visitAnnotationNode( AnnotationNode javaAnnotation )
        throws UMLException
    {
        // Annotations, classes, enumerations, interfaces and packages differ only in the persisted
        // node subclass created for them.
        return visitJavaNode( javaAnnotation, new PersistedAnnotation() );
    }

    public boolean visitClassNode( ClassNode javaClass ) throws UMLException
    {
        return visitJavaNode( javaClass, new PersistedClass() );
    }

    public boolean visitEnumerationNode( EnumerationNode javaEnumeration )
        throws UMLException
    {
        return visitJavaNode( javaEnumeration, new PersistedEnumeration() );
    }

    public boolean visitInterfaceNode( InterfaceNode javaInterface )
        throws UMLException
    {
        return visitJavaNode( javaInterface, new PersistedInterface() );
    }

    @Override
    public boolean visitComponentNode( ComponentNode javaComponent ) throws UMLException
    {
        final PersistedComponent persistedComponent = new PersistedComponent();
        if ( !visitJavaNode( javaComponent, persistedComponent ) )
            return false;

        return true;
    }

    @Override
    public boolean visitPackageNode( PackageNode javaPackage ) throws UMLException
    {
        return visitJavaNode( javaPackage, new PersistedPackage() );
    }

    /**
     * Adds the connection and records, for each end, the project, qualified name, file path and
     * binary flag of the node's model; RelationshipBuilder resolves these against the diagram's
     * nodes when loading.
     */
    private boolean visitRelationship( Relationship relationship,
            PersistedRelationship persistedRelationship )
    {
        persistedDiagram.addConnection( persistedRelationship );

        persistedRelationship.sourceEnd().setProjectName(
                relationship.sourceEnd().node().model().identifier().projectName() );
        persistedRelationship.sourceEnd().setName(
                relationship.sourceEnd().node().model().identifier().qualifiedName() );
        persistedRelationship.sourceEnd().setFileName(
                relationship.sourceEnd().node().model().identifier().path().toPortableString() );
        persistedRelationship.sourceEnd().setBinary(
                relationship.sourceEnd().node().model().isBinary() );

        persistedRelationship.setBendpoints( relationship.bendpoints() );

        persistedRelationship.targetEnd().setProjectName(
                relationship.targetEnd().node().model().identifier().projectName() );
        persistedRelationship.targetEnd().setName(
                relationship.targetEnd().node().model().identifier().qualifiedName() );
        persistedRelationship.targetEnd().setFileName(
                relationship.targetEnd().node().model().identifier().path().toPortableString() );
        persistedRelationship.targetEnd().setBinary(
                relationship.targetEnd().node().model().isBinary() );

        return true;
    }

    /**
     * Set by visitAssociation and read by visitAssociationEnd; it stays null until the first
     * association is visited.
     */
    private PersistedAssociation persistedAssociation = null;

    public boolean visitAssociation( Association association )
    {
        // A fresh persisted association for each association, so the end visits that follow write
        // into this one.
        persistedAssociation = new PersistedAssociation();

        if ( !visitRelationship( association, persistedAssociation ) )
            return false;

        persistedAssociation.setDisplayOptions( association.associationDisplayOptions().clone() );

        return true;
    }

    public boolean visitDependency( Dependency dependency )
    {
        return visitRelationship( dependency, new PersistedDependency() );
    }

    public boolean visitGeneralization( Generalization generalization )
    {
        return visitRelationship( generalization, new PersistedGeneralization() );
    }

    public boolean visitNesting( Nesting nesting )
    {
        return visitRelationship( nesting, new PersistedNesting() );
    }

    public boolean visitRealization( Realization realization )
    {
        return visitRelationship( realization, new PersistedRealization() );
    }

    /**
     * Plain ends add nothing here; their node identities are already written by visitRelationship.
     */
    public boolean visitRelationshipEnd( RelationshipEnd end )
    {
        return true;
    }

    /**
     * The end selected by the latest visitAssociationEnd call; visitMultiplicity writes into it.
     */
    private PersistedRelationshipEnd persistedEnd = null;

    public boolean visitAssociationEnd( AssociationEnd end )
    {
        // The end's type selects which side of the current persisted association receives the
        // data, and any type other than SOURCE maps to the target.
        if ( end.type() == ConnectionEnd.Type.SOURCE )
            persistedEnd = persistedAssociation.sourceEnd();
        else
            persistedEnd = persistedAssociation.targetEnd();

        // An attribute is stored only by name and label position; AssociationBuilder looks the
        // name up on the classifier again when loading.
        if ( end.attributeNode() != null )
        {
            PersistedAttribute attribute = new PersistedAttribute();
            attribute.setName( end.attributeNode().model().name() );
            attribute.setPosition( end.attributeNode().position() );
            persistedEnd.setAttribute( attribute );
        }
        // Navigability is written whether or not the end has an attribute.
        persistedEnd.setNavigable( end.isNavigable() );

        return true;
    }

    /**
     * Attribute details are already saved by visitAssociationEnd.
     */
    public boolean visitAttributeNode( AttributeNode attribute )
    {
        return true;
    }

    public boolean visitMultiplicity( MultiplicityNode multiplicityNode )
    {
        PersistedMultiplicity persistedMultiplicity = new PersistedMultiplicity();

        persistedMultiplicity.setMinimum( multiplicityNode.multiplicity().minimum() );
        persistedMultiplicity.setMaximum( multiplicityNode.multiplicity().maximum() );
        persistedMultiplicity.setPosition( multiplicityNode.position() );

        // Writes into the end chosen by the preceding visitAssociationEnd; if no association end
        // has been visited yet, persistedEnd is still null.
        persistedEnd.setMultiplicity( persistedMultiplicity );

        return true;
    }

    /**
     * Parameters are not persisted.
     */
    public boolean visitParameter( Parameter parameter )
    {
        return true;
    }

}
