/*
 * Drives RelationshipHelper on associations between p.A and p.B, each holding an attribute typed
 * as the other, after editing a node's attribute list the way a code change would. The attach
 * helper runs the factory's add-connection commands for a node. The handle helper runs either the
 * deleted-relationship handling or the bidirectional-association handling in a fresh compound
 * command and executes it. Each test adds or removes attributes between these calls, so the order
 * of edits and calls decides which case is exercised.
 */
package com.normelin.uml.cls.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.model.Attribute;

import org.eclipse.gef.commands.CompoundCommand;
import org.junit.Test;

/** How the associations of a classifier node follow its attributes when its code changes. */
public class RelationshipHelperTest {

	private final TestClassifiers classifiers = new TestClassifiers();
	private final ClassifierNode a = classifiers.add("p.A", "b", "p.B");
	private final ClassifierNode b = classifiers.add("p.B", "a", "p.A");

	/**
	 * Returns the node's first association after the commands have run; it needs at least one
	 * association to have been created, or get(0) throws.
	 */
	private Association attach(ClassifierNode node) {
		RelationshipFactory.makeAddConnectionCommands(null,
				RelationshipFactory.createRelationships(node, classifiers.diagram.relationshipNodes(), false)).execute();
		return node.associations().get(0);
	}

	/** Runs the handling of deleted relationships, or else of bidirectional associations, for the node. */
	private static CompoundCommand handle(boolean deleted, ClassifierNode node) {
		CompoundCommand command = new CompoundCommand();
		if (deleted) {
			RelationshipHelper.handleDeletedRelationships(command, node);
		} else {
			RelationshipHelper.handleBidirectionalAssociations(command, node);
		}
		command.execute();
		return command;
	}

	@Test
	public void associationWhoseAttributeIsGoneIsRemoved() {
		// With p.B's attribute gone first, attach can only build a one-way association from p.A's
		// attribute b.
		b.model().attributes().clear();
		Association association = attach(a);
		// Removing p.A's attribute too leaves no attribute for the association, so the handling
		// must detach it and leave p.B with no incoming connection.
		a.model().attributes().clear();
		handle(true, a);
		assertFalse(association.isAttached());
		assertTrue(b.targetConnections().isEmpty());
	}

	@Test
	public void bidirectionalAssociationKeepsTheRemainingAttribute() {
		Association association = attach(a);
		// Only p.B's attribute goes away: the association must stay, losing the attribute at p.B's
		// end, with navigability now only toward p.B.
		b.model().attributes().clear();
		handle(true, b);
		assertTrue(association.isAttached());
		AssociationEnd atB = association.sourceEnd().node() == b ? association.sourceEnd() : association.targetEnd();
		assertNull(atB.attributeNode());
		assertTrue(atB.isNavigable());
		assertNotNull(atB.oppositeEnd().attributeNode());
		assertFalse(atB.oppositeEnd().isNavigable());
	}

	@Test
	public void newOppositeAttributeMakesTheAssociationBidirectional() {
		// The attribute is kept before clearing so it can be put back once the one-way association
		// exists.
		Attribute attribute = b.model().attribute("a");
		b.model().attributes().clear();
		Association association = attach(a);
		b.model().attributes().add(attribute);
		// The factory returns nothing for p.B here, so the restored attribute can reach the
		// diagram only through the bidirectional handling below.
		assertTrue(RelationshipFactory.createRelationships(b, classifiers.diagram.relationshipNodes(), false).isEmpty());
		CompoundCommand command = handle(false, b);
		assertEquals("a", association.targetEnd().attributeNode().model().name());
		assertTrue(association.sourceEnd().isNavigable());
		// Undoing the returned command must remove again the attribute node it added to the target
		// end.
		command.undo();
		assertNull(association.targetEnd().attributeNode());
	}

	@Test
	public void complementaryAssociationsAreMerged() {
		// Two opposite one-way associations are attached directly, without the factory; the
		// handling must merge them into one association with attributes at both ends.
		TestClassifiers.association(a, b, "b").attach();
		TestClassifiers.association(b, a, "a").attach();
		handle(false, a);
		assertEquals(1, a.associations().size());
		assertNotNull(a.associations().get(0).sourceEnd().attributeNode());
		assertNotNull(a.associations().get(0).targetEnd().attributeNode());
	}
}
