/*
 * Adds a classifier's display options to the persisted node fields, written by XStream as a
 * display element; the getter returns the stored object itself, not a copy.
 */
package com.normelin.uml.cls.model.persistence;

import com.normelin.uml.cls.model.ClassifierDisplayOptions;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Persisted classifier node; it also keeps the node's own display options.
 */
public abstract class PersistedClassifier extends PersistedRelationshipNode
{
    @XStreamAlias( "display" )
    private ClassifierDisplayOptions displayOptions;

    public ClassifierDisplayOptions classifierDisplayOptions()
    {
        return displayOptions;
    }

    public void setDisplayOptions( ClassifierDisplayOptions displayOptions )
    {
        this.displayOptions = displayOptions;
    }
}
