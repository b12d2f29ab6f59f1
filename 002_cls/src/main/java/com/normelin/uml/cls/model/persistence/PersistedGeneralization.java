/*
 * Generalization written as a generalization element; its visit hook routes to
 * visitGeneralization, whose result decides whether the ends are visited.
 */
package com.normelin.uml.cls.model.persistence;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted generalization.
 */
@XStreamAlias( "generalization" )
public class PersistedGeneralization extends PersistedRelationship
{
    @Override
    protected boolean visit( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitGeneralization( this );
    }
}
