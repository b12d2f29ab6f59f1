/*
 * Dependency written as a dependency element; its visit hook routes to visitDependency, whose
 * result decides whether the ends are visited.
 */
package com.normelin.uml.cls.model.persistence;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted dependency.
 */
@XStreamAlias( "dependency" )
public class PersistedDependency extends PersistedRelationship
{
    @Override
    protected boolean visit( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitDependency( this );
    }
}
