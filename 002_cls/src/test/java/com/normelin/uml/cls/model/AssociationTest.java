package com.normelin.uml.cls.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AssociationTest {

	private final TestClassifiers classifiers = new TestClassifiers();
	private final ClassifierNode a = classifiers.add("p.A", "b", "p.B");
	private final ClassifierNode b = classifiers.add("p.B", "a", "p.A");

	private Association association(ClassifierNode from, ClassifierNode to, String attribute) {
		Association association = new Association();
		association.sourceEnd().setNode(from);
		association.targetEnd().setNode(to);
		association.sourceEnd().setAttributeNode(new AttributeNode(from, from.model().attribute(attribute)));
		association.targetEnd().setNavigable(true);
		return association;
	}

	@Test
	public void oppositeAssociationsComplementEachOther() {
		assertTrue(association(a, b, "b").complements(association(b, a, "a")));
	}

	@Test
	public void sameDirectionDoesNotComplement() {
		assertFalse(association(a, b, "b").complements(association(a, b, "b")));
	}

	@Test
	public void bidirectionalAssociationDoesNotComplement() {
		Association bidirectional = association(a, b, "b");
		bidirectional.targetEnd().setAttributeNode(new AttributeNode(b, b.model().attribute("a")));
		assertFalse(bidirectional.complements(association(b, a, "a")));
	}

	@Test
	public void keyIgnoresDirectionOfAssociations() {
		Association forward = association(a, b, "b");
		forward.targetEnd().setAttributeNode(new AttributeNode(b, b.model().attribute("a")));
		Association backward = association(b, a, "a");
		backward.targetEnd().setAttributeNode(new AttributeNode(a, a.model().attribute("b")));
		Relationship.KeyFactory keys = new Relationship.KeyFactory();
		assertEquals(keys.getKey(forward), keys.getKey(backward));
		assertNotEquals(keys.getKey(forward), keys.getKey(association(a, b, "b")));
	}

	@Test
	public void endWithoutAttributeOfItsClassifierIsInvalid() {
		Association association = association(a, b, "b");
		assertFalse(association.sourceEnd().isAttributeInvalid());
		assertTrue(association.targetEnd().isAttributeInvalid());
	}
}
