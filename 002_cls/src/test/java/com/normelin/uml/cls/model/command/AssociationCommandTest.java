package com.normelin.uml.cls.model.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.cls.model.AttributeNode;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.MultiplicityNode;
import com.normelin.uml.cls.model.TestClassifiers;

import org.eclipse.gef.commands.CompoundCommand;
import org.junit.Test;

public class AssociationCommandTest {

	private final TestClassifiers classifiers = new TestClassifiers();
	private final ClassifierNode a = classifiers.add("p.A", "b", "p.B");
	private final ClassifierNode b = classifiers.add("p.B", "a", "p.A");
	private final ClassifierNode c = classifiers.add("p.C", "b", "p.B");
	private final Association association = new Association();

	public AssociationCommandTest() {
		association.sourceEnd().setNode(a);
		association.targetEnd().setNode(b);
		show(association.sourceEnd(), a, "b");
		show(association.targetEnd(), b, "a");
		association.attach();
	}

	private static void show(AssociationEnd end, ClassifierNode node, String attribute) {
		end.setAttributeNode(new AttributeNode(node, node.model().attribute(attribute)));
		end.setMultiplicityNode(new MultiplicityNode(end, "0", "1"));
		end.oppositeEnd().setNavigable(true);
	}

	@Test
	public void changeEndSetsAndUndoRestores() {
		AttributeNode attributeNode = association.targetEnd().attributeNode();
		ChangeAssociationEndCommand command = new ChangeAssociationEndCommand(association.targetEnd(), null, null, false);
		command.execute();
		assertNull(association.targetEnd().attributeNode());
		assertFalse(association.targetEnd().isNavigable());
		command.undo();
		assertSame(attributeNode, association.targetEnd().attributeNode());
		assertTrue(association.targetEnd().isNavigable());
	}

	@Test
	public void splitMakesTwoAssociationsAndUndoMakesOne() {
		AttributeNode attributeNode = association.targetEnd().attributeNode();
		CompoundCommand split = new CompoundCommand();
		split.add(new ChangeAssociationEndCommand(association.sourceEnd(), association.sourceEnd().attributeNode(),
				association.sourceEnd().multiplicityNode(), false));
		split.add(new ChangeAssociationEndCommand(association.targetEnd(), null, null, true));
		split.add(new AddAssociationCommand("Split", attributeNode, association.targetEnd().multiplicityNode(), a, false));
		split.execute();
		assertEquals(2, a.associations().size());
		Association added = b.associations().get(0) == association ? b.associations().get(1) : b.associations().get(0);
		assertSame(b, added.sourceEnd().node());
		assertSame(attributeNode, added.sourceEnd().attributeNode());
		assertTrue(association.complements(added));
		split.undo();
		assertEquals(1, a.associations().size());
		assertSame(attributeNode, association.targetEnd().attributeNode());
		assertSame(association.targetEnd(), attributeNode.getParent());
	}

	@Test
	public void moveEndGoesToTheNewClassifierAndBack() {
		AssociationEnd end = a.associationEnd(a.model().attribute("b"));
		MoveAssociationEndCommand command = new MoveAssociationEndCommand(null, end, c, c.model().attribute("b"));
		command.execute();
		assertSame(c, association.sourceEnd().node());
		assertSame(end, c.associationEnd(c.model().attribute("b")));
		assertTrue(a.associations().isEmpty());
		command.undo();
		assertSame(a, association.sourceEnd().node());
	}

	@Test
	public void moveWithoutEndDoesNothing() {
		MoveAssociationEndCommand command = new MoveAssociationEndCommand(null, null, c, c.model().attribute("b"));
		assertTrue(command.canExecute());
		command.execute();
		assertTrue(c.associations().isEmpty());
	}
}
