/*
 * Runs the create, move and delete bendpoint commands on a generalization between A at
 * (0,0,100,50) and B at (300,0,100,50), checking the bendpoint list after each command and each
 * undo.
 */
package com.normelin.uml.cls.model.command;

import static org.junit.Assert.assertEquals;

import com.normelin.uml.cls.model.Generalization;
import com.normelin.uml.cls.model.TestClassifiers;

import java.util.Arrays;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

public class BendpointCommandTest {

	/** Create, move (not into an end node) and delete, each undone. */
	@Test
	public void bendpointCommandsAndTheirUndo() {
		TestClassifiers classifiers = new TestClassifiers();
		Generalization connection = new Generalization();
		connection.sourceEnd().setNode(classifiers.add("p.A"));
		connection.targetEnd().setNode(classifiers.add("p.B"));
		connection.sourceEnd().node().setPosition(new Rectangle(0, 0, 100, 50));
		connection.targetEnd().node().setPosition(new Rectangle(300, 0, 100, 50));
		connection.attach();
		Point first = new Point(200, 100);
		Point second = new Point(250, 100);

		// Both creates insert at index 0, so second goes in first and first is then put in front
		// of it, giving [first, second].
		new CreateBendpointCommand(connection, 0, second).execute();
		CreateBendpointCommand create = new CreateBendpointCommand(connection, 0, first);
		create.execute();
		// (10,10) lies inside A's bounds, so this move must leave the list as it was.
		new MoveBendpointCommand(connection, 0, new Point(10, 10)).execute();
		assertEquals("not into an end node", Arrays.asList(first, second), connection.bendpoints());
		MoveBendpointCommand move = new MoveBendpointCommand(connection, 0, new Point(210, 150));
		move.execute();
		assertEquals(new Point(210, 150), connection.getBendpoint(0));
		// After this undo index 0 holds first again, so the delete removes first and its undo puts
		// it back in front of second.
		move.undo();
		DeleteBendpointCommand delete = new DeleteBendpointCommand(connection, 0);
		delete.execute();
		assertEquals(Arrays.asList(second), connection.bendpoints());
		delete.undo();
		assertEquals(Arrays.asList(first, second), connection.bendpoints());
		create.undo();
		assertEquals(Arrays.asList(second), connection.bendpoints());
	}
}
