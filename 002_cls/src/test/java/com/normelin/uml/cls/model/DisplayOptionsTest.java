package com.normelin.uml.cls.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.model.event.EventListener;
import com.normelin.uml.model.event.ModelEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DisplayOptionsTest {

	private final TestClassifiers classifiers = new TestClassifiers();
	private final List<String> events = new ArrayList<String>();
	private final EventListener listener = new EventListener() {
		public void eventFired(ModelEvent event) {
			events.add(event.attribute());
		}
	};

	@Test
	public void classifierOptionChangeReachesTheNodesListeners() {
		ClassifierNode node = classifiers.add("p.A");
		node.addListener(listener);
		node.classifierDisplayOptions().setShowVisibility(false);
		node.classifierDisplayOptions().attributeFilter().setShowPrivate(false);
		assertEquals(ClassifierDisplayOptions.PROP_SHOW_VISIBILITY, events.get(0));
		assertEquals("display", events.get(1));
	}

	@Test
	public void newNodeCopiesTheDiagramsOptions() {
		classifiers.diagram.classifierDisplayOptions().setShowPackageName(true);
		ClassifierNode node = classifiers.add("p.A");
		assertTrue(node.classifierDisplayOptions().showPackageName());
		node.classifierDisplayOptions().setShowPackageName(false);
		assertTrue(classifiers.diagram.classifierDisplayOptions().showPackageName());
	}

	@Test
	public void cloneHasItsOwnFilters() {
		ClassifierDisplayOptions options = new ClassifierDisplayOptions();
		options.operationFilter().setShowPrivate(false);
		ClassifierDisplayOptions clone = options.clone();
		assertNotSame(options.operationFilter(), clone.operationFilter());
		assertFalse(clone.operationFilter().showPrivate());
		clone.operationFilter().setShowPrivate(true);
		assertFalse(options.operationFilter().showPrivate());
	}

	@Test
	public void associationOptionChangeReachesTheAssociationsListeners() {
		Association association = new Association();
		association.addListener(listener);
		association.associationDisplayOptions().setShowMultiplicity(false);
		assertEquals(AssociationDisplayOptions.PROP_SHOW_MULTIPLICITY, events.get(0));
		assertFalse(association.associationDisplayOptions().showMultiplicity());
	}

	@Test
	public void showIconsFiresOnTheDiagram() {
		classifiers.diagram.addListener(listener);
		classifiers.diagram.setShowIcons(false);
		assertEquals(ClassDiagram.PROP_SHOW_ICONS, events.get(0));
		assertFalse(classifiers.diagram.showIcons());
	}
}
