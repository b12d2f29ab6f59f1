/*
 * XStream reads and writes this classifier as a class element, and visiting it calls the visitor's
 * class method.
 */
package com.normelin.uml.cls.model.persistence;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted class node.
 */
@XStreamAlias( "class" )
public class PersistedClass extends PersistedClassifier
{
    @Override
    public boolean accept( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitClass( this );
    }
}
