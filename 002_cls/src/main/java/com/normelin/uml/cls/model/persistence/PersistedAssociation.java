/*
 * Adds the association's display options to the persisted relationship, written as a nested
 * display element, and visiting it dispatches to the visitor's association method.
 */
package com.normelin.uml.cls.model.persistence;

import com.normelin.uml.cls.model.AssociationDisplayOptions;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted association; it also keeps the association's own display options.
 */
@XStreamAlias( "association" )
public class PersistedAssociation extends PersistedRelationship
{
    @XStreamAlias( "display" )
    private AssociationDisplayOptions displayOptions;

    @Override
    protected boolean visit( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitAssociation( this );
    }

    /**
     * Returns what setDisplayOptions stored, and is null when the file had no display element.
     */
    public AssociationDisplayOptions associationDisplayOptions()
    {
        return displayOptions;
    }

    public void setDisplayOptions( AssociationDisplayOptions displayOptions )
    {
        this.displayOptions = displayOptions;
    }
}
