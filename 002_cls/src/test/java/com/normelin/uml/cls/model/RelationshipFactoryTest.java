/*
 * Checks that attributes reaching other diagram nodes through arrays or nested generic type
 * arguments each yield one association with multiplicity 0..*.
 */
package com.normelin.uml.cls.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RelationshipFactoryTest {

	/** Arrays and type arguments (nested, with wildcards) of other nodes' types make associations with multiplicity 0..*. */
	@Test
	public void arraysAndTypeArgumentsMakeAssociationsToMany() {
		TestClassifiers classifiers = new TestClassifiers();
		// bs names p.B only inside a wildcard inside List inside the Map value; cs is an array of
		// p.C. Map, List and String have no nodes, so exactly two associations are expected.
		ClassifierNode a = classifiers.add("p.A", "bs", "java.util.Map<java.lang.String, java.util.List<? extends p.B>>", "cs", "p.C[]");
		classifiers.add("p.B");
		classifiers.add("p.C");
		List<String> ends = new ArrayList<String>();
		for (Relationship relationship : RelationshipFactory.createRelationships(a, classifiers.diagram.relationshipNodes(), false)) {
			AssociationEnd end = ((Association) relationship).sourceEnd();
			ends.add(end.attributeNode().model().name() + " " + end.multiplicityNode().multiplicity() + " " + end.oppositeEnd().node().model());
		}
		// Sorted so the assertion does not depend on the order in which createRelationships
		// returns the relationships.
		Collections.sort(ends);
		assertEquals("[bs 0..* p.B, cs 0..* p.C]", ends.toString());
	}
}
