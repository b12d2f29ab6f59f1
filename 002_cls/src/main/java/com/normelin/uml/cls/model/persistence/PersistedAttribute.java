package com.normelin.uml.cls.model.persistence;

import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.model.persistence.PersistedElement;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Persisted attribute label of an association end: the attribute's name, by which it is looked up
 * again on load, and the label's position.
 */
public class PersistedAttribute extends PersistedElement<Attribute>
{
    @XStreamAlias( "name" )
    @XStreamAsAttribute
    private String name;

    @XStreamAlias( "position" )
    private Rectangle position;

    public boolean accept( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitAttribute( this );
    }

    public String name()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public Rectangle position()
    {
        return position;
    }

    public void setPosition( Rectangle position )
    {
        this.position = position == null ? null : position.getCopy();
    }

    /**
     * Takes a rename of the attached attribute (while the diagram is closed) over.
     */
    @Override
    protected boolean update( ModelEvent event )
    {
        if ( !"name".equals( event.attribute() ) || element() == null || element().name() == null
                || element().name().equals( name ) )
            return false;
        name = element().name();
        return true;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
