/*
 * Holds a multiplicity's minimum and maximum as strings, stored as XML attributes, and its
 * position rectangle, stored as a child element; accept hands the object to visitMultiplicity.
 */
package com.normelin.uml.cls.model.persistence;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Persisted multiplicity label of an association end: its bounds, handed back unchanged to the
 * multiplicity node on load, and the label's position.
 */
public class PersistedMultiplicity
{
    /**
     * No parsing or range check happens here; each bound is stored and written exactly as the
     * string it was given, and may be null.
     */
    @XStreamAlias( "minimum" )
    @XStreamAsAttribute
    private String minimum;

    @XStreamAlias( "maximum" )
    @XStreamAsAttribute
    private String maximum;

    @XStreamAlias( "position" )
    private Rectangle position;

    public boolean accept( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitMultiplicity( this );
    }

    public String minimum()
    {
        return minimum;
    }

    public void setMinimum( String minimum )
    {
        this.minimum = minimum;
    }

    public String maximum()
    {
        return maximum;
    }

    public void setMaximum( String maximum )
    {
        this.maximum = maximum;
    }

    public Rectangle position()
    {
        return position;
    }

    public void setPosition( Rectangle position )
    {
        // Copies the rectangle, so later changes to the caller's rectangle leave the stored one
        // unchanged; null clears the position. The getter returns the stored rectangle itself.
        this.position = position == null ? null : position.getCopy();
    }
}
