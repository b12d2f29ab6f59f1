package com.normelin.uml.cls.model.persistence;

import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.diagram.Node;
import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.model.persistence.PersistedElement;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Persisted node of a language element. The identity fields (language, qualified name, project,
 * file, binary flag) are what the language element factory turns into an identifier on load.
 */
public abstract class PersistedRelationshipNode extends PersistedElement<ILanguageElementHandle>
{
    @XStreamAlias( "language" )
    @XStreamAsAttribute
    private String language;

    @XStreamAlias( "name" )
    @XStreamAsAttribute
    private String qualifiedName;

    @XStreamAlias( "project" )
    @XStreamAsAttribute
    private String projectName;

    /**
     * Portable path of the file holding the element.
     */
    @XStreamAlias( "file" )
    @XStreamAsAttribute
    private String fileName;

    @XStreamAlias( "binary" )
    @XStreamAsAttribute
    private boolean binary;

    @XStreamAlias( "corner" )
    @XStreamAsAttribute
    private Node.Corner selfConnectionCorner;

    @XStreamAlias( "position" )
    private Rectangle position;

    /**
     * Sends this node to the visit method of its kind.
     */
    public abstract boolean accept( PersistedClassDiagramVisitor visitor );

    public String language()
    {
        return language;
    }

    public void setLanguage( String language )
    {
        this.language = language;
    }

    public String qualifiedName()
    {
        return qualifiedName;
    }

    public void setQualifiedName( String qualifiedName )
    {
        this.qualifiedName = qualifiedName;
    }

    public String projectName()
    {
        return projectName;
    }

    public void setProjectName( String projectName )
    {
        this.projectName = projectName;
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

    public Node.Corner selfConnectionCorner()
    {
        return selfConnectionCorner;
    }

    public void setSelfConnectionCorner( Node.Corner selfConnectionCorner )
    {
        this.selfConnectionCorner = selfConnectionCorner;
    }

    public Rectangle position()
    {
        return position;
    }

    /**
     * Stores a copy, so later moves in an open diagram do not change the persisted position.
     */
    public void setPosition( Rectangle position )
    {
        this.position = position == null ? null : position.getCopy();
    }

    /**
     * Takes a new identifier of the attached handle (a rename or move while the diagram is
     * closed) over into the identity fields.
     */
    @Override
    protected boolean update( ModelEvent event )
    {
        if ( !"identifier".equals( event.attribute() ) || element() == null )
            return false;
        LanguageElementIdentifier identifier = element().identifier();
        String newFileName = identifier.path() == null ? null : identifier.path().toPortableString();
        if ( equal( projectName, identifier.projectName() ) && equal( qualifiedName, identifier.qualifiedName() )
                && equal( fileName, newFileName ) )
            return false;
        projectName = identifier.projectName();
        qualifiedName = identifier.qualifiedName();
        fileName = newFileName;
        return true;
    }

    static boolean equal( Object a, Object b )
    {
        return a == null ? b == null : a.equals( b );
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + language + " " + qualifiedName + " in " + projectName + "]";
    }
}
