/*
 * Tests associations between two classes, p.A with attribute b of type p.B and p.B with attribute
 * a of type p.A. It checks which associations complement each other, that relationship keys ignore
 * direction, and which ends count as having an invalid attribute.
 */
package com.normelin.uml.cls.model;

import static com.normelin.uml.cls.model.TestClassifiers.association;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AssociationTest {

	private final TestClassifiers classifiers = new TestClassifiers();
	private final ClassifierNode a = classifiers.add("p.A", "b", "p.B");
	private final ClassifierNode b = classifiers.add("p.B", "a", "p.A");

	/**
	 * Builds a two-way association: the one-way association from TestClassifiers, plus an
	 * attribute node on the target end holding the target's attribute that points back at the
	 * source.
	 */
	private Association bidirectional(ClassifierNode from, ClassifierNode to) {
		Association association = association(from, to, from == a ? "b" : "a");
		association.targetEnd().setAttributeNode(new AttributeNode(to, to.model().attribute(to == a ? "b" : "a")));
		return association;
	}

	@Test
	public void onlyOppositeOneWayAssociationsComplementEachOther() {
		assertTrue(association(a, b, "b").complements(association(b, a, "a")));
		assertFalse(association(a, b, "b").complements(association(a, b, "b")));
		// A two-way association does not complement an opposite one-way one, even though the
		// one-way association's attribute matches its target end.
		assertFalse(bidirectional(a, b).complements(association(b, a, "a")));
	}

	@Test
	public void keyIgnoresDirectionOfAssociations() {
		Relationship.KeyFactory keys = new Relationship.KeyFactory();
		assertEquals(keys.getKey(bidirectional(a, b)), keys.getKey(bidirectional(b, a)));
		assertNotEquals(keys.getKey(bidirectional(a, b)), keys.getKey(association(a, b, "b")));
	}

	@Test
	public void endWithoutAttributeOfItsClassifierIsInvalid() {
		Association association = association(a, b, "b");
		assertFalse(association.sourceEnd().isAttributeInvalid());
		// TestClassifiers.association gives the target end no attribute node, so that end counts
		// as invalid even though p.B does have attribute a.
		assertTrue(association.targetEnd().isAttributeInvalid());
	}
}
