/*
 * XStream reads and writes this classifier as an annotation element, and visiting it calls the
 * visitor's annotation method.
 */
package com.normelin.uml.cls.model.persistence;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted annotation node.
 */
@XStreamAlias( "annotation" )
public class PersistedAnnotation extends PersistedClassifier
{
    @Override
    public boolean accept( PersistedClassDiagramVisitor visitor )
    {
        return visitor.visitAnnotation( this );
    }
}
