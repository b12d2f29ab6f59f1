package com.normelin.uml;

import java.util.logging.Logger;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Common base of the plug-in activators: logs the start and the stop of the bundle.
 */
public abstract class AbstractActivator extends AbstractUIPlugin {

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		Logger.getLogger(getClass().getName()).fine("started " + context.getBundle().getSymbolicName());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Logger.getLogger(getClass().getName()).fine("stopping " + context.getBundle().getSymbolicName());
		super.stop(context);
	}
}
