/*
 * Reacts to one workspace resource delta: it is given the delta, then told of an add, delete, move
 * or change.
 */
package com.normelin.uml.model;

import org.eclipse.core.resources.IResourceDelta;

public interface IResourceChangeProcessor {

    public boolean initialize(IResourceDelta delta);

    public void resourceAdded();

    public void resourceDeleted();

    public void resourceMoved();

    public void resourceChanged();
}
