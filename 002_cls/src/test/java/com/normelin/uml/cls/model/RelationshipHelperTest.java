package com.normelin.uml.cls.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.gef.commands.CompoundCommand;
import org.junit.Test;

public class RelationshipHelperTest {

	private final TestClassifiers classifiers = new TestClassifiers();

	private Association attach(ClassifierNode node) {
		RelationshipFactory.makeAddConnectionCommands(null,
				RelationshipFactory.createRelationships(node, classifiers.diagram.relationshipNodes(), false)).execute();
		return (Association) node.associations().get(0);
	}

	@Test
	public void associationWhoseAttributeIsGoneIsRemoved() {
		ClassifierNode a = classifiers.add("p.A", "b", "p.B");
		ClassifierNode b = classifiers.add("p.B");
		Association association = attach(a);
		a.model().attributes().clear();
		CompoundCommand command = new CompoundCommand();
		RelationshipHelper.handleDeletedRelationships(command, a);
		command.execute();
		assertFalse(association.isAttached());
		assertTrue(b.targetConnections().isEmpty());
	}

	@Test
	public void bidirectionalAssociationKeepsTheRemainingAttribute() {
		ClassifierNode a = classifiers.add("p.A", "b", "p.B");
		ClassifierNode b = classifiers.add("p.B", "a", "p.A");
		Association association = attach(a);
		b.model().attributes().clear();
		CompoundCommand command = new CompoundCommand();
		RelationshipHelper.handleDeletedRelationships(command, b);
		command.execute();
		assertTrue(association.isAttached());
		AssociationEnd atB = association.sourceEnd().node() == b ? association.sourceEnd() : association.targetEnd();
		assertNull(atB.attributeNode());
		assertTrue(atB.isNavigable());
		assertNotNull(atB.oppositeEnd().attributeNode());
		assertFalse(atB.oppositeEnd().isNavigable());
	}

	@Test
	public void newOppositeAttributeMakesTheAssociationBidirectional() {
		ClassifierNode a = classifiers.add("p.A", "b", "p.B");
		ClassifierNode b = classifiers.add("p.B");
		Association association = attach(a);
		b.model().attributes().add(attribute("a", "p.A"));
		assertTrue(RelationshipFactory.createRelationships(b, classifiers.diagram.relationshipNodes(), false).isEmpty());
		CompoundCommand command = new CompoundCommand();
		RelationshipHelper.handleBidirectionalAssociations(command, b);
		command.execute();
		assertEquals("a", association.targetEnd().attributeNode().model().name());
		assertTrue(association.sourceEnd().isNavigable());
		command.undo();
		assertNull(association.targetEnd().attributeNode());
	}

	@Test
	public void complementaryAssociationsAreMerged() {
		ClassifierNode a = classifiers.add("p.A", "b", "p.B");
		ClassifierNode b = classifiers.add("p.B", "a", "p.A");
		Association forward = new Association();
		forward.sourceEnd().setNode(a);
		forward.targetEnd().setNode(b);
		forward.sourceEnd().setAttributeNode(new AttributeNode(a, a.model().attribute("b")));
		forward.attach();
		Association backward = new Association();
		backward.sourceEnd().setNode(b);
		backward.targetEnd().setNode(a);
		backward.sourceEnd().setAttributeNode(new AttributeNode(b, b.model().attribute("a")));
		backward.attach();
		CompoundCommand command = new CompoundCommand();
		RelationshipHelper.handleBidirectionalAssociations(command, a);
		command.execute();
		assertEquals(1, a.associations().size());
		Association merged = a.associations().get(0);
		assertNotNull(merged.sourceEnd().attributeNode());
		assertNotNull(merged.targetEnd().attributeNode());
	}

	private static com.normelin.uml.model.Attribute attribute(String name, String typeName) {
		com.normelin.uml.model.Attribute attribute = new com.normelin.uml.model.Attribute(null);
		attribute.setName(name);
		attribute.setTypeName(typeName);
		return attribute;
	}
}
