/*
 * Checks that MoveAssociationEndCommand carries an association end from A's attribute b to C's
 * attribute b and back on undo, and that a command given no end changes nothing.
 */
package com.normelin.uml.cls.model.command;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.TestClassifiers;

import org.junit.Test;

public class AssociationCommandTest {

	/** A field moved to another class takes its association end along (and back on undo); no end, no change. */
	@Test
	public void moveEndGoesToTheNewClassifierAndBack() {
		TestClassifiers classifiers = new TestClassifiers();
		ClassifierNode a = classifiers.add("p.A", "b", "p.B");
		ClassifierNode c = classifiers.add("p.C", "b", "p.B");
		Association association = TestClassifiers.association(a, classifiers.add("p.B"), "b");
		association.attach();
		// With a null end the command still reports it can execute, and executing it must leave C
		// without any association.
		MoveAssociationEndCommand none = new MoveAssociationEndCommand(null, null, c, c.model().attribute("b"));
		assertTrue(none.canExecute());
		none.execute();
		assertTrue(c.associations().isEmpty());

		AssociationEnd end = a.associationEnd(a.model().attribute("b"));
		// The end keeps its identity: after execute it is the same instance C gives for its
		// attribute b, and A has no association left.
		MoveAssociationEndCommand command = new MoveAssociationEndCommand(null, end, c, c.model().attribute("b"));
		command.execute();
		assertSame(c, association.sourceEnd().node());
		assertSame(end, c.associationEnd(c.model().attribute("b")));
		assertTrue(a.associations().isEmpty());
		command.undo();
		assertSame(a, association.sourceEnd().node());
	}
}
