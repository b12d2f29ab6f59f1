/*
 * A base class that is both a resource change listener and its own delta visitor. For each event,
 * it logs the build kind, event type and source at FINE, then walks the event's delta with this
 * visitor. An event without a delta is ignored. A CoreException from the walk is rethrown
 * unchecked as a UMLException carrying the same description.
 */
package com.normelin.uml.util;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Base class for Eclipse IResourceChangeListener and IResourceDeltaVisitor interfaces.
 * 
 */
public abstract class ResourceChangeVisitor implements IResourceChangeListener, IResourceDeltaVisitor
{
	private static final Logger LOG = FeatureActivator.logger(ResourceChangeVisitor.class);

	public void resourceChanged(IResourceChangeEvent event)
	{
		// The guard skips building the message string unless FINE logging is enabled.
		if (LOG.isLoggable(Level.FINE))
		{
			LOG.fine(
					"buildKind=" + EclipseHelper.buildKind(event.getBuildKind()) + 
					" eventType=" + EclipseHelper.eventType(event.getType()) + 
					" source={" + event.getSource() + "}");
		}

		IResourceDelta delta = event.getDelta();
		try
		{
			// Some resource change event types carry no delta, so getDelta can return null.
			if (delta != null)
				delta.accept(this);
		}
		catch (CoreException e)
		{
			// The cause is kept, so the failing visit's stack remains reachable.
			throw new UMLException(
					"buildKind=" + EclipseHelper.buildKind(event.getBuildKind()) + 
					" eventType=" + EclipseHelper.eventType(event.getType()) + 
					" source={" + event.getSource() + "}", e);
		}
	}
}
