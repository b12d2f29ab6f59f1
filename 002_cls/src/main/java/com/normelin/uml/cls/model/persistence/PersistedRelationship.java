package com.normelin.uml.cls.model.persistence;

import com.normelin.uml.model.persistence.PersistedConnection;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;

/**
 * Persisted relationship: its two ends, each naming the element of its node, and the bendpoints
 * in their order.
 */
public abstract class PersistedRelationship extends PersistedConnection
{
    @XStreamAlias( "source" )
    private PersistedRelationshipEnd sourceEnd = new PersistedRelationshipEnd();

    @XStreamAlias( "target" )
    private PersistedRelationshipEnd targetEnd = new PersistedRelationshipEnd();

    @XStreamAlias( "bendpoints" )
    private List<Point> bendpoints;

    /**
     * Sends this relationship to the visit method of its kind.
     */
    protected abstract boolean visit( PersistedClassDiagramVisitor visitor );

    /**
     * Visits the relationship and, unless that visit returns false, both of its ends.
     */
    public boolean accept( PersistedClassDiagramVisitor visitor )
    {
        if ( !visit( visitor ) )
            return false;

        sourceEnd().accept( visitor );
        targetEnd().accept( visitor );
        return true;
    }

    public PersistedRelationshipEnd sourceEnd()
    {
        return sourceEnd;
    }

    public PersistedRelationshipEnd targetEnd()
    {
        return targetEnd;
    }

    /**
     * Never null; a file without bendpoints reads as an empty list.
     */
    public List<Point> bendpoints()
    {
        if ( bendpoints == null )
            bendpoints = new ArrayList<Point>();
        return bendpoints;
    }

    /**
     * Stores copies, so later bendpoint edits in an open diagram do not change the persisted ones.
     */
    public void setBendpoints( List<Point> bendpoints )
    {
        this.bendpoints = new ArrayList<Point>();
        if ( bendpoints == null )
            return;
        for ( Point point : bendpoints )
        {
            this.bendpoints.add( point.getCopy() );
        }
    }

    /**
     * Gives both ends the diagram they belong to, so they can find their nodes.
     */
    void setDiagram( PersistedClassDiagram diagram )
    {
        sourceEnd.setDiagram( diagram );
        targetEnd.setDiagram( diagram );
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + sourceEnd.name() + " -> " + targetEnd.name() + "]";
    }
}
