/*
 * Bundle activator base that, after the parent start runs, builds the diagram factory from a
 * subclass hook and exposes it.
 */
package com.normelin.uml;

import com.normelin.uml.model.diagram.DiagramFactory;

import org.osgi.framework.BundleContext;

public abstract class DiagramActivator extends AbstractActivator {

	/**
	 * Null until start completes.
	 */
	protected DiagramFactory<?, ?> diagramFactory;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		diagramFactory = createDiagramFactory();
	}

	public DiagramFactory diagramFactory() {
		return diagramFactory;
	}

	protected abstract DiagramFactory<?, ?> createDiagramFactory();
}
