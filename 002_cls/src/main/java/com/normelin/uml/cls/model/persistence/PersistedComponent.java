/*
 * Persisted component node, written as a component element, that dispatches itself to
 * visitComponent when accepted.
 */
package com.normelin.uml.cls.model.persistence;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted component node.
 */
@XStreamAlias( "component" )
public class PersistedComponent extends PersistedRelationshipNode
{
    @Override
    public boolean accept( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitComponent( this );
    }
}
