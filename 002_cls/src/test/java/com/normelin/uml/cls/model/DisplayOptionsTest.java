/*
 * Checks that a node added to a diagram starts with the diagram's classifier display options,
 * including the operation filter, and that later changes to the node's options leave the diagram's
 * options unchanged.
 */
package com.normelin.uml.cls.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DisplayOptionsTest {

	@Test
	public void newNodeGetsItsOwnCopyOfTheDiagramsOptions() {
		TestClassifiers classifiers = new TestClassifiers();
		ClassifierDisplayOptions options = classifiers.diagram.classifierDisplayOptions();
		options.setShowPackageName(true);
		options.operationFilter().setShowPrivate(false);
		ClassifierNode node = classifiers.add("p.A");
		assertTrue(node.classifierDisplayOptions().showPackageName());
		assertFalse(node.classifierDisplayOptions().operationFilter().showPrivate());
		// Flipping both settings on the node and then reading the diagram's options shows that the
		// nested operation filter is not shared between them either.
		node.classifierDisplayOptions().setShowPackageName(false);
		node.classifierDisplayOptions().operationFilter().setShowPrivate(true);
		assertTrue(options.showPackageName());
		assertFalse(options.operationFilter().showPrivate());
	}
}
