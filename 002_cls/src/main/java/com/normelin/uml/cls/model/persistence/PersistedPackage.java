/*
 * Persisted package node, written as a package element, that dispatches itself to visitPackage
 * when accepted.
 */
package com.normelin.uml.cls.model.persistence;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted package node.
 */
@XStreamAlias( "package" )
public class PersistedPackage extends PersistedRelationshipNode
{
    @Override
    public boolean accept( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitPackage( this );
    }
}
