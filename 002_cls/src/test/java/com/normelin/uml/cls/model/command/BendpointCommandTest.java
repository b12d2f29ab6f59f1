package com.normelin.uml.cls.model.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.Generalization;
import com.normelin.uml.cls.model.TestClassifiers;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

public class BendpointCommandTest {

	private final Generalization connection = new Generalization();

	public BendpointCommandTest() {
		TestClassifiers classifiers = new TestClassifiers();
		ClassifierNode source = classifiers.add("p.A");
		ClassifierNode target = classifiers.add("p.B");
		source.setPosition(new Rectangle(0, 0, 100, 50));
		target.setPosition(new Rectangle(300, 0, 100, 50));
		connection.sourceEnd().setNode(source);
		connection.targetEnd().setNode(target);
		connection.attach();
	}

	@Test
	public void createInsertsAndUndoRemoves() {
		CreateBendpointCommand command = new CreateBendpointCommand(connection, 0, new Point(200, 100));
		command.execute();
		assertEquals(new Point(200, 100), connection.getBendpoint(0));
		command.undo();
		assertEquals(0, connection.bendpointCount());
	}

	@Test
	public void moveSetsAndUndoRestores() {
		connection.insertBendpoint(0, new Point(200, 100));
		MoveBendpointCommand command = new MoveBendpointCommand(connection, 0, new Point(210, 150));
		command.execute();
		assertEquals(new Point(210, 150), connection.getBendpoint(0));
		command.undo();
		assertEquals(new Point(200, 100), connection.getBendpoint(0));
	}

	@Test
	public void moveIntoAnEndNodeIsRefused() {
		connection.insertBendpoint(0, new Point(200, 100));
		new MoveBendpointCommand(connection, 0, new Point(10, 10)).execute();
		assertEquals(new Point(200, 100), connection.getBendpoint(0));
	}

	@Test
	public void deleteRemovesAndUndoReinserts() {
		connection.insertBendpoint(0, new Point(200, 100));
		connection.insertBendpoint(1, new Point(250, 100));
		DeleteBendpointCommand command = new DeleteBendpointCommand(connection, 0);
		command.execute();
		assertEquals(1, connection.bendpointCount());
		assertEquals(new Point(250, 100), connection.getBendpoint(0));
		command.undo();
		assertEquals(new Point(200, 100), connection.getBendpoint(0));
		assertTrue(connection.bendpointCount() == 2);
	}
}
