package com.normelin.uml.cls.model.persistence;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.model.persistence.PersistedElement;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * Persisted end of a relationship. It names the element of its node by project and qualified
 * name and, for associations, keeps navigability, attribute label and multiplicity label.
 */
public class PersistedRelationshipEnd extends PersistedElement<ILanguageElementHandle>
{
    @XStreamAlias( "project" )
    @XStreamAsAttribute
    private String projectName;

    @XStreamAlias( "name" )
    @XStreamAsAttribute
    private String name;

    @XStreamAlias( "file" )
    @XStreamAsAttribute
    private String fileName;

    @XStreamAlias( "binary" )
    @XStreamAsAttribute
    private boolean binary;

    @XStreamAlias( "navigable" )
    @XStreamAsAttribute
    private boolean navigable;

    @XStreamAlias( "attribute" )
    private PersistedAttribute attribute;

    @XStreamAlias( "multiplicity" )
    private PersistedMultiplicity multiplicity;

    /**
     * The diagram holding the end's relationship, set by PersistedClassDiagram.
     */
    @XStreamOmitField
    private PersistedClassDiagram diagram;

    /**
     * Visits this end and, unless that visit returns false, its attribute and multiplicity.
     */
    public boolean accept( PersistedClassDiagramVisitor visitor )
    {
        if ( !visitor.visitRelationshipEnd( this ) )
            return false;

        if ( attribute != null )
            attribute.accept( visitor );
        if ( multiplicity != null )
            multiplicity.accept( visitor );
        return true;
    }

    /**
     * The identifier of the end's element: that of the attached handle, else the one the language
     * factory builds for the persisted node with the same project and qualified name; null when
     * the diagram holds no such node or its language has no factory.
     */
    public LanguageElementIdentifier identifier()
    {
        if ( isAttached() )
            return element().identifier();
        PersistedRelationshipNode node = diagram == null ? null : diagram.node( projectName, name );
        if ( node == null )
            return null;
        ILanguageElementFactory factory = FeatureActivator.manager().getFactory( node.language() );
        return factory == null ? null : factory.createIdentifier( node );
    }

    /**
     * Takes a new identifier of the attached handle (a rename or move while the diagram is
     * closed) over into the fields naming the element.
     */
    @Override
    protected boolean update( ModelEvent event )
    {
        if ( !"identifier".equals( event.attribute() ) || element() == null )
            return false;
        LanguageElementIdentifier identifier = element().identifier();
        String newFileName = identifier.path() == null ? null : identifier.path().toPortableString();
        if ( PersistedRelationshipNode.equal( projectName, identifier.projectName() )
                && PersistedRelationshipNode.equal( name, identifier.qualifiedName() )
                && PersistedRelationshipNode.equal( fileName, newFileName ) )
            return false;
        projectName = identifier.projectName();
        name = identifier.qualifiedName();
        fileName = newFileName;
        return true;
    }

    void setDiagram( PersistedClassDiagram diagram )
    {
        this.diagram = diagram;
    }

    public String projectName()
    {
        return projectName;
    }

    public void setProjectName( String projectName )
    {
        this.projectName = projectName;
    }

    /**
     * Qualified name of the end's element.
     */
    public String name()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String fileName()
    {
        return fileName;
    }

    public void setFileName( String fileName )
    {
        this.fileName = fileName;
    }

    public boolean isBinary()
    {
        return binary;
    }

    public void setBinary( boolean binary )
    {
        this.binary = binary;
    }

    public boolean isNavigable()
    {
        return navigable;
    }

    public void setNavigable( boolean navigable )
    {
        this.navigable = navigable;
    }

    public PersistedAttribute attribute()
    {
        return attribute;
    }

    public void setAttribute( PersistedAttribute attribute )
    {
        this.attribute = attribute;
    }

    public PersistedMultiplicity multiplicity()
    {
        return multiplicity;
    }

    public void setMultiplicity( PersistedMultiplicity multiplicity )
    {
        this.multiplicity = multiplicity;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + name + " in " + projectName + "]";
    }
}
