/*
 * Realization written as a realization element; its visit hook routes to visitRealization, whose
 * result decides whether the ends are visited.
 */
package com.normelin.uml.cls.model.persistence;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted realization.
 */
@XStreamAlias( "realization" )
public class PersistedRealization extends PersistedRelationship
{
    @Override
    protected boolean visit( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitRealization( this );
    }
}
