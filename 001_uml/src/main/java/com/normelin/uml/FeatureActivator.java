package com.normelin.uml;

import com.normelin.uml.model.HandleManager;
import com.normelin.uml.model.ResourceChangeListener;

import java.util.logging.Logger;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the core bundle. Creates the {@link HandleManager} (whose init schedules the
 * startup job) and registers the workspace {@link ResourceChangeListener} for post-change events.
 * <p>
 * A plain bundle activator rather than a UI plug-in: the core bundle needs neither preferences
 * nor images from its activator, and logger() stays usable outside a running platform.
 */
public class FeatureActivator implements BundleActivator {

	private static FeatureActivator instance;

	private Bundle bundle;

	private HandleManager manager;

	private ResourceChangeListener resourceChangeListener;

	/**
	 * The running activator; null before start and after stop.
	 */
	public static FeatureActivator instance() {
		return instance;
	}

	/**
	 * The handle manager of the running bundle; null before start and after stop.
	 */
	public static HandleManager manager() {
		return instance == null ? null : instance.manager;
	}

	public static Logger logger(Class<?> clazz) {
		return Logger.getLogger(clazz.getName());
	}

	public Bundle getBundle() {
		return bundle;
	}

	public ResourceChangeListener resourceChangeListener() {
		return resourceChangeListener;
	}

	public void start(BundleContext context) throws Exception {
		bundle = context.getBundle();
		instance = this;
		// The manager is reachable through manager() before init, since init and the listener
		// read the factory extensions, whose classes may ask for it.
		manager = new HandleManager();
		manager.init();
		resourceChangeListener = new ResourceChangeListener(manager);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
		logger(FeatureActivator.class).fine("started " + bundle.getSymbolicName());
	}

	public void stop(BundleContext context) throws Exception {
		try {
			if (resourceChangeListener != null) {
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
			}
		} finally {
			resourceChangeListener = null;
			manager = null;
			instance = null;
		}
		logger(FeatureActivator.class).fine("stopped " + context.getBundle().getSymbolicName());
	}
}
