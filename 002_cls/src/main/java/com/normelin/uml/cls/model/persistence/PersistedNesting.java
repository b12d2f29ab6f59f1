/*
 * Nesting written as a nesting element; its visit hook routes to visitNesting, whose result
 * decides whether the ends are visited.
 */
package com.normelin.uml.cls.model.persistence;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted nesting.
 */
@XStreamAlias( "nesting" )
public class PersistedNesting extends PersistedRelationship
{
    @Override
    protected boolean visit( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitNesting( this );
    }
}
