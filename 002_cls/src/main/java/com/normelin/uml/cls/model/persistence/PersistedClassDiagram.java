/*
 * Holds a whole class diagram as XStream reads and writes it: option flags as attributes of the
 * root element, node and relationship elements directly beneath it, and two nested display option
 * blocks. Loading walks the tree through accept, which hands the diagram, then its nodes, then its
 * relationships to one visitor. Both lists are created on first use, so a file that lacks either
 * still yields empty lists.
 */
package com.normelin.uml.cls.model.persistence;

import com.normelin.uml.cls.model.AssociationDisplayOptions;
import com.normelin.uml.cls.model.ClassifierDisplayOptions;
import com.normelin.uml.controller.action.ImageType;
import com.normelin.uml.model.persistence.PersistedConnection;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamInclude;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Root of a class diagram file: the diagram's options, its nodes and its relationships. Processing
 * the annotations of this class registers the aliases of every persisted kind.
 */
@XStreamAlias( "class-diagram" )
@XStreamInclude( { PersistedAnnotation.class, PersistedClass.class, PersistedEnumeration.class,
        PersistedInterface.class, PersistedComponent.class, PersistedPackage.class,
        PersistedAssociation.class, PersistedDependency.class, PersistedGeneralization.class,
        PersistedNesting.class, PersistedRealization.class } )
public class PersistedClassDiagram
{
    /**
     * Version of the bundle that wrote the file.
     */
    @XStreamAlias( "version" )
    @XStreamAsAttribute
    private String version;

    // Boxed so that an attribute missing from the file stays null and can be told apart from
    // false; the same holds for every Boolean attribute below.
    @XStreamAlias( "icons" )
    @XStreamAsAttribute
    private Boolean showIcons;

    // Stored as an attribute like the flags, and null when the file lacks it.
    @XStreamAlias( "automatic-image" )
    @XStreamAsAttribute
    private ImageType automaticImage;

    @XStreamAlias( "always-add-relationships" )
    @XStreamAsAttribute
    private Boolean alwaysAddRelationships;

    @XStreamAlias( "generalizations" )
    @XStreamAsAttribute
    private Boolean addGeneralizations;

    @XStreamAlias( "realizations" )
    @XStreamAsAttribute
    private Boolean addRealizations;

    @XStreamAlias( "associations" )
    @XStreamAsAttribute
    private Boolean addAssociations;

    @XStreamAlias( "dependencies" )
    @XStreamAsAttribute
    private Boolean addDependencies;

    @XStreamAlias( "nesting-relationships" )
    @XStreamAsAttribute
    private Boolean addNestingRelationships;

    // Implicit means node elements sit directly under the root with no wrapper element, each named
    // by its own kind's alias; after reading a file with no nodes this field is null, which
    // nodes() covers.
    @XStreamImplicit
    private List<PersistedRelationshipNode> nodes;

    // Relationships are written the same way, but accept visits only PersistedRelationship
    // instances and skips other connection kinds.
    @XStreamImplicit
    private List<PersistedConnection> connections;

    // These two options are nested elements rather than attributes, and stay null when the file
    // lacks them.
    @XStreamAlias( "classifier-display" )
    private ClassifierDisplayOptions classifierDisplayOptions;

    @XStreamAlias( "association-display" )
    private AssociationDisplayOptions associationDisplayOptions;

    /**
     * Visits the diagram, then (unless that visit returns false) every node, then every
     * relationship with its ends. Nodes come first, so relationships can find their end nodes.
     */
    public boolean accept( PersistedClassDiagramVisitor visitor )
    {
        // A false answer stops the walk before any node or relationship is visited, and accept
        // then returns false.
        if ( !visitor.visitClassDiagram( this ) )
            return false;

        // Iterating over a copy leaves the loop unaffected if the visitor adds or removes nodes of
        // this diagram.
        for ( PersistedRelationshipNode node : new ArrayList<PersistedRelationshipNode>( nodes() ) )
        {
            // Each node's answer is ignored, so a false from one node does not stop the others.
            node.accept( visitor );
        }
        for ( PersistedConnection connection : new ArrayList<PersistedConnection>( connections() ) )
        {
            if ( connection instanceof PersistedRelationship )
            {
                PersistedRelationship relationship = (PersistedRelationship)connection;
                // A relationship read from the file was never passed to addConnection, so its
                // diagram is set here before the visitor sees it.
                relationship.setDiagram( this );
                relationship.accept( visitor );
            }
        }
        // Returns true whenever the diagram visit allowed the walk, whatever the nodes and
        // relationships answered.
        return true;
    }

    /**
     * Never null; a file without nodes reads as an empty list.
     */
    public List<PersistedRelationshipNode> nodes()
    {
        if ( nodes == null )
            nodes = new ArrayList<PersistedRelationshipNode>();
        return nodes;
    }

    public void addNode( PersistedRelationshipNode node )
    {
        // Going through nodes() makes this work on a diagram read from a file without nodes.
        nodes().add( node );
    }

    /**
     * The node of the element with this qualified name in this project; a null project name
     * matches the first node with the qualified name.
     */
    public PersistedRelationshipNode node( String projectName, String qualifiedName )
    {
        // A linear scan in list order in which the first match wins; nodes without a qualified
        // name are skipped, and a null qualifiedName argument matches none.
        for ( PersistedRelationshipNode node : nodes() )
        {
            if ( node.qualifiedName() == null || !node.qualifiedName().equals( qualifiedName ) )
                continue;
            // A given project name matches only a node with an equal project name, so a node
            // without a project name is found only when the project name passed in is null.
            if ( projectName == null || projectName.equals( node.projectName() ) )
                return node;
        }
        return null;
    }

    /**
     * Never null; a file without relationships reads as an empty list.
     */
    public Collection<PersistedConnection> connections()
    {
        if ( connections == null )
            connections = new ArrayList<PersistedConnection>();
        return connections;
    }

    public void addConnection( PersistedRelationship relationship )
    {
        // Setting the back reference before storing the relationship matches what accept does for
        // relationships read from a file.
        relationship.setDiagram( this );
        connections().add( relationship );
    }

    public String version()
    {
        return version;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    public Boolean showIcons()
    {
        return showIcons;
    }

    public void setShowIcons( Boolean showIcons )
    {
        this.showIcons = showIcons;
    }

    public ImageType automaticImage()
    {
        return automaticImage;
    }

    public void setAutomaticImage( ImageType automaticImage )
    {
        this.automaticImage = automaticImage;
    }

    public Boolean alwaysAddRelationships()
    {
        return alwaysAddRelationships;
    }

    public void setAlwaysAddRelationships( Boolean alwaysAddRelationships )
    {
        this.alwaysAddRelationships = alwaysAddRelationships;
    }

    public Boolean addGeneralizations()
    {
        return addGeneralizations;
    }

    public void setAddGeneralizations( Boolean addGeneralizations )
    {
        this.addGeneralizations = addGeneralizations;
    }

    public Boolean addRealizations()
    {
        return addRealizations;
    }

    public void setAddRealizations( Boolean addRealizations )
    {
        this.addRealizations = addRealizations;
    }

    public Boolean addAssociations()
    {
        return addAssociations;
    }

    public void setAddAssociations( Boolean addAssociations )
    {
        this.addAssociations = addAssociations;
    }

    public Boolean addDependencies()
    {
        return addDependencies;
    }

    public void setAddDependencies( Boolean addDependencies )
    {
        this.addDependencies = addDependencies;
    }

    public Boolean addNestingRelationships()
    {
        return addNestingRelationships;
    }

    public void setAddNestingRelationships( Boolean addNestingRelationships )
    {
        this.addNestingRelationships = addNestingRelationships;
    }

    public ClassifierDisplayOptions classifierDisplayOptions()
    {
        return classifierDisplayOptions;
    }

    public void setClassifierDisplayOptions( ClassifierDisplayOptions classifierDisplayOptions )
    {
        this.classifierDisplayOptions = classifierDisplayOptions;
    }

    public AssociationDisplayOptions associationDisplayOptions()
    {
        return associationDisplayOptions;
    }

    public void setAssociationDisplayOptions( AssociationDisplayOptions associationDisplayOptions )
    {
        this.associationDisplayOptions = associationDisplayOptions;
    }
}
