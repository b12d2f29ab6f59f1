package com.normelin.uml.cls;

import com.normelin.uml.DiagramActivator;
import com.normelin.uml.cls.model.ClassDiagramFactory;
import com.normelin.uml.cls.model.ClassifierDisplayOptions;
import com.normelin.uml.model.diagram.DiagramFactory;

import org.osgi.framework.BundleContext;

/**
 * Activator of the class-diagram bundle; it builds the class-diagram factory when the bundle
 * starts.
 */
public class Activator extends DiagramActivator {

	private static Activator instance;

	public Activator() {
		instance = this;
	}

	/**
	 * The running activator, or null before the bundle has been activated.
	 */
	public static Activator instance() {
		return instance;
	}

	/**
	 * Registers the display filters' own values as the defaults of their preferences.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		ClassifierDisplayOptions defaults = new ClassifierDisplayOptions();
		defaults.attributeFilter().setPreferenceDefaults(getPreferenceStore());
		defaults.operationFilter().setPreferenceDefaults(getPreferenceStore());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		try {
			super.stop(context);
		} finally {
			instance = null;
		}
	}

	/**
	 * The Bundle-Version of this bundle, as written into saved diagrams.
	 */
	public String getBundleVersion() {
		return getBundle().getVersion().toString();
	}

	@Override
	protected DiagramFactory<?, ?> createDiagramFactory() {
		return new ClassDiagramFactory();
	}
}
