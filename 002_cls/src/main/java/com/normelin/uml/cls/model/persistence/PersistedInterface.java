/*
 * Persisted interface classifier, written as an interface element, that dispatches itself to
 * visitInterface when accepted.
 */
package com.normelin.uml.cls.model.persistence;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted interface node.
 */
@XStreamAlias( "interface" )
public class PersistedInterface extends PersistedClassifier
{
    @Override
    public boolean accept( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitInterface( this );
    }
}
