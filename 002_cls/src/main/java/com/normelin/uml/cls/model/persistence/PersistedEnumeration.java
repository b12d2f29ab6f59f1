/*
 * Persisted enumeration classifier, written as an enumeration element, that dispatches itself to
 * visitEnumeration when accepted.
 */
package com.normelin.uml.cls.model.persistence;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted enumeration node.
 */
@XStreamAlias( "enumeration" )
public class PersistedEnumeration extends PersistedClassifier
{
    @Override
    public boolean accept( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitEnumeration( this );
    }
}
