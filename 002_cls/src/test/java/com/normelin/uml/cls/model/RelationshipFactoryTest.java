package com.normelin.uml.cls.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.LanguageElementType;
import com.normelin.uml.model.RelationshipType;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.gef.commands.Command;
import org.junit.Test;

public class RelationshipFactoryTest {

	private final TestClassifiers classifiers = new TestClassifiers();

	private Set<Relationship> relationships(ClassifierNode node) {
		return RelationshipFactory.createRelationships(node, classifiers.diagram.relationshipNodes(), false);
	}

	@Test
	public void attributeOfAnotherNodesTypeMakesAnAssociation() {
		ClassifierNode a = classifiers.add("p.A", "b", "p.B");
		ClassifierNode b = classifiers.add("p.B");
		Set<Relationship> relationships = relationships(a);
		assertEquals(1, relationships.size());
		Association association = (Association) relationships.iterator().next();
		assertEquals(a, association.sourceEnd().node());
		assertEquals(b, association.targetEnd().node());
		assertEquals("b", association.sourceEnd().attributeNode().model().name());
		assertEquals("1", association.sourceEnd().multiplicityNode().multiplicity().maximum());
		assertTrue(association.targetEnd().isNavigable());
	}

	@Test
	public void collectionAttributeHasManyMultiplicity() {
		ClassifierNode a = classifiers.add("p.A", "bs", "java.util.List<p.B>");
		classifiers.add("p.B");
		Association association = (Association) relationships(a).iterator().next();
		assertEquals("0..*", association.sourceEnd().multiplicityNode().multiplicity().toString());
	}

	@Test
	public void attributesOfBothSidesMergeIntoOneBidirectionalAssociation() {
		ClassifierNode a = classifiers.add("p.A", "b", "p.B");
		ClassifierNode b = classifiers.add("p.B", "as", "p.A[]");
		Set<Relationship> relationships = relationships(b);
		assertEquals(1, relationships.size());
		Association association = (Association) relationships.iterator().next();
		assertNotNull(association.sourceEnd().attributeNode());
		assertNotNull(association.targetEnd().attributeNode());
		assertTrue(association.sourceEnd().isNavigable() && association.targetEnd().isNavigable());
		assertTrue(Arrays.asList(a, b).contains(association.sourceEnd().node()));
	}

	@Test
	public void superClassifiersMakeGeneralizationAndRealization() {
		IClassifierHandle base = TestClassifiers.handle("p.Base");
		IClassifierHandle api = TestClassifiers.handle("p.Api", LanguageElementType.INTERFACE, null);
		ClassifierNode sub = classifiers.add(TestClassifiers.handle("p.Sub", LanguageElementType.CLASS, Arrays.asList(base, api)));
		classifiers.add(base);
		classifiers.add(api);
		Set<Relationship> relationships = relationships(sub);
		assertEquals(2, relationships.size());
		int generalizations = 0;
		int realizations = 0;
		for (Relationship relationship : relationships) {
			assertEquals(sub, relationship.sourceEnd().node());
			generalizations += relationship instanceof Generalization ? 1 : 0;
			realizations += relationship instanceof Realization ? 1 : 0;
		}
		assertEquals(1, generalizations);
		assertEquals(1, realizations);
	}

	@Test
	public void nestedTypeMakesNesting() {
		ClassifierNode outer = classifiers.add("p.Outer");
		ClassifierNode inner = classifiers.add("p.Outer.Inner");
		Set<Relationship> relationships = relationships(inner);
		assertEquals(1, relationships.size());
		Relationship nesting = relationships.iterator().next();
		assertTrue(nesting instanceof Nesting);
		assertEquals(outer, nesting.sourceEnd().node());
	}

	@Test
	public void optionsLeaveOutKindsNotAdded() {
		ClassifierNode a = classifiers.add("p.A", "b", "p.B");
		classifiers.add("p.B");
		classifiers.diagram.relationshipAddOptions().setAddAssociations(false);
		assertTrue(relationships(a).isEmpty());
		assertEquals(1, RelationshipFactory.createRelationships(a, classifiers.diagram.relationshipNodes(), true).size());
	}

	@Test
	public void attachedRelationshipsAreNotCreatedAgain() {
		ClassifierNode a = classifiers.add("p.A", "b", "p.B");
		classifiers.add("p.B");
		Command command = RelationshipFactory.makeAddConnectionCommands(null, relationships(a));
		command.execute();
		assertEquals(1, a.factory(RelationshipType.ASSOCIATION).relationships().size());
		assertTrue(relationships(a).isEmpty());
		command.undo();
		assertTrue(a.sourceConnections().isEmpty());
	}

	@Test
	public void noRelationshipsMakeNoCommand() {
		assertNull(RelationshipFactory.makeAddConnectionCommands(null, relationships(classifiers.add("p.A"))));
	}

	@Test
	public void candidatesMatchTheRelationshipsMade() {
		ClassifierNode a = classifiers.add("p.A", "b", "p.B");
		classifiers.add("p.B");
		Relationship association = relationships(a).iterator().next();
		assertTrue(a.factory(RelationshipType.ASSOCIATION).candidates()
				.contains(association.candidate(association.sourceEnd().type())));
	}
}
