/*
 * Base for resource change processors: initialize keeps the delta and its resource's full path in
 * protected fields for the handlers, and accepts every delta. The manager is taken from the
 * activator at construction.
 */
package com.normelin.uml.model;

import com.normelin.uml.FeatureActivator;

import java.util.logging.Logger;

import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;

public abstract class ResourceChangeProcessor implements IResourceChangeProcessor {

	public boolean initialize(IResourceDelta delta) {
		this.delta = delta;
		this.resourcePath = delta.getResource().getFullPath();
		return true;
	}

	protected final HandleManager manager = FeatureActivator.manager();
	protected IResourceDelta delta;
	protected IPath resourcePath;

	private static final Logger LOG = FeatureActivator.logger(ResourceChangeProcessor.class);
}
