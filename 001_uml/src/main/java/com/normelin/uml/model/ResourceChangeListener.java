/*
 * Receives workspace resource change events and walks each delta tree, sending every resource to
 * the processors that deal with it. Files with a diagram factory's extension go to the shared
 * DiagramChangeProcessor. Any other file is processed only when language element handles are
 * registered for its path, and then by every processor the diagram factories provide. Each
 * processor is initialized with the delta and then told of an add, move, delete or change. A
 * UMLException it throws is logged and the walk goes on.
 */
package com.normelin.uml.model;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.model.diagram.IDiagramFactory;
import com.normelin.uml.util.EclipseHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

@SuppressWarnings("rawtypes")
public class ResourceChangeListener implements IResourceChangeListener, IResourceDeltaVisitor {

	/**
	 * One shared DiagramChangeProcessor serves every diagram file extension of the given manager's
	 * factories.
	 */
	public ResourceChangeListener(HandleManager handleManager) {
		this.handleManager = handleManager;

		DiagramChangeProcessor processor = new DiagramChangeProcessor();

		for (IDiagramFactory<?, ?> diagramFactory : this.handleManager.diagramFactories().values()) {
			diagramChangeProcessors.put(diagramFactory.fileExtension(), processor);
		}
	}

	/**
	 * The next visit of this path is ignored and clears the mark.
	 */
	public void refactored(IPath path) {
		refactoredResources.add(path);
	}

	/**
	 * A null delta, which some event types carry, is skipped; a CoreException from the walk is
	 * rethrown as UMLException.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		LOG.finest("buildKind=" + EclipseHelper.buildKind(event.getBuildKind()) + " eventType=" + EclipseHelper.eventType(event.getType()) + " source={"
		        + event.getSource() + "}");

		IResourceDelta delta = event.getDelta();
		try {
			if (delta != null) {
				delta.accept(this);
			}
		}
		catch (CoreException e) {
			throw new UMLException("Error Tracking Resource Change", e);
		}
	}

	/**
	 * Always returns true, so the walk also descends below skipped and unhandled resources.
	 */
	public boolean visit(IResourceDelta delta) {
		if (delta == null) {
			return true;
		}

		IPath resourcePath = delta.getResource().getFullPath();

		// Resources marked as refactored are skipped once and then unmarked.
		if (refactoredResources.contains(resourcePath)) {
			LOG.fine("resource change ignored: " + resourcePath);
			refactoredResources.remove(resourcePath);
			return true;
		}

		LOG.finer("resourcePath=" + resourcePath);

		// A path whose extension has no diagram processor, or that has no extension, gets null and
		// falls through to the language element check.
		ResourceChangeProcessor diagramProcessor = (diagramChangeProcessors.get(resourcePath.getFileExtension()));
		if (diagramProcessor != null) {
			runProcessor(diagramProcessor, delta, resourcePath);
			return true;
		}
		// Look if element touched is in class diagram.
		Collection<ILanguageElementHandle> handles = handleManager.languageElementHandles(resourcePath);
		if (handles == null) {
			return true;
		}

		// Let every diagram factory's processor handle the change.
		for (IResourceChangeProcessor processor : resourceChangeProcessors()) {
			runProcessor(processor, delta, resourcePath);
		}
		return true;
	}

	private void runProcessor(IResourceChangeProcessor processor, IResourceDelta delta, IPath resourcePath) {
		// A processor that declines the delta gets no handler call.
		if (!processor.initialize(delta)) {
			return;
		}

		try {
			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
				LOG.fine("added resource '" + resourcePath.toOSString() + "'");
				processor.resourceAdded();
				break;
			case IResourceDelta.REMOVED:
				// A removal flagged MOVED_TO is reported as a move; the target arrives as an
				// addition with MOVED_FROM, which DiagramChangeProcessor skips for known diagrams.
				if ((IResourceDelta.MOVED_TO & delta.getFlags()) != 0) {
					LOG.fine("moved resource '" + resourcePath.toOSString() + "' to '" + delta.getMovedToPath() + "'");
					processor.resourceMoved();
				}
				else {
					LOG.fine("removed resource '" + resourcePath.toOSString() + "'");
					processor.resourceDeleted();
				}
				break;
			case IResourceDelta.CHANGED:
				LOG.fine("changed resource '" + resourcePath.toOSString() + "'");
				processor.resourceChanged();
				break;
			}
		}
		catch (UMLException ex) {
			LOG.log(Level.WARNING, "resource change of '" + resourcePath + "' not processed", ex);
		}
	}

	public Collection<IResourceChangeProcessor> resourceChangeProcessors() {
		// Built once from the activator's manager, skipping factories without a processor.
		if (resourceChangeProcessors == null) {
			resourceChangeProcessors = new ArrayList<IResourceChangeProcessor>();
			IResourceChangeProcessor processor;
			for (IDiagramFactory<?, ?> factory : FeatureActivator.manager().diagramFactories().values()) {
				if ((processor = factory.getResourceChangeProcessor()) != null) {
					resourceChangeProcessors.add(processor);
				}
			}
		}
		return resourceChangeProcessors;
	}

	private final HandleManager handleManager;
	private final Map<String, DiagramChangeProcessor> diagramChangeProcessors = new HashMap<String, DiagramChangeProcessor>();
	private final Set<IPath> refactoredResources = new HashSet<IPath>();

	private Collection<IResourceChangeProcessor> resourceChangeProcessors;

	static final Logger LOG = FeatureActivator.logger(ResourceChangeListener.class);
}
