package com.normelin.uml.cls.model.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.RelationshipFactory;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.cls.model.TestClassifiers;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.LanguageElementType;
import com.normelin.uml.model.diagram.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

public class LayoutClassifiersCommandTest {

	private final TestClassifiers classifiers = new TestClassifiers();

	private List<RelationshipNode> nodes(int count, Rectangle position) {
		List<RelationshipNode> nodes = new ArrayList<RelationshipNode>();
		for (int i = 0; i < count; i++) {
			ClassifierNode node = classifiers.add("p.C" + i);
			node.setPosition(position.getCopy());
			nodes.add(node);
		}
		return nodes;
	}

	private static void assertNoOverlap(List<? extends Node> nodes) {
		for (Node node : nodes) {
			for (Node other : nodes) {
				if (node != other) {
					assertFalse(node + " overlaps " + other, bounds(node).intersects(bounds(other)));
				}
			}
		}
	}

	private static Rectangle bounds(Node node) {
		Rectangle position = node.position();
		return new Rectangle(position.x, position.y, position.width < 0 ? 120 : position.width,
				position.height < 0 ? 80 : position.height);
	}

	@Test
	public void nodesAtOnePointAreSpreadWithoutOverlap() {
		List<RelationshipNode> nodes = nodes(12, new Rectangle(50, 50, 100, 70));
		new LayoutClassifiersCommand("Layout", nodes, null, false, null).execute();
		assertNoOverlap(nodes);
		assertEquals(100, nodes.get(0).position().width);
	}

	@Test
	public void nodesAreCentredAroundThePoint() {
		List<RelationshipNode> nodes = nodes(3, new Rectangle(new Point(400, 300), Node.NULL_SIZE));
		new LayoutClassifiersCommand(null, nodes, new Point(400, 300), true, null).execute();
		Rectangle union = bounds(nodes.get(0));
		for (RelationshipNode node : nodes) {
			union.union(bounds(node));
		}
		assertTrue(union.contains(new Point(400, 300)));
		assertEquals(-1, nodes.get(0).position().width);
	}

	@Test
	public void newNodesKeepClearOfTheOthers() {
		ClassifierNode existing = classifiers.add("p.Existing");
		existing.setPosition(new Rectangle(350, 250, 200, 200));
		List<RelationshipNode> nodes = nodes(4, new Rectangle(400, 300, 100, 50));
		new LayoutClassifiersCommand(null, nodes, new Point(400, 300), true, null).execute();
		List<Node> all = new ArrayList<Node>(nodes);
		all.add(existing);
		assertNoOverlap(all);
	}

	@Test
	public void superClassifierIsPlacedAboveItsSubclass() {
		IClassifierHandle base = TestClassifiers.handle("p.Base");
		ClassifierNode sub = classifiers.add(TestClassifiers.handle("p.Sub", LanguageElementType.CLASS, Arrays.asList(base)));
		ClassifierNode top = classifiers.add(base);
		RelationshipFactory.makeAddConnectionCommands(null,
				RelationshipFactory.createRelationships(sub, classifiers.diagram.relationshipNodes(), false)).execute();
		new LayoutClassifiersCommand(null, Arrays.<RelationshipNode>asList(sub, top), null, false, null).execute();
		assertTrue(top.position().y < sub.position().y);
	}

	@Test
	public void undoRestoresThePositions() {
		List<RelationshipNode> nodes = nodes(2, new Rectangle(10, 10, 100, 50));
		LayoutClassifiersCommand command = new LayoutClassifiersCommand(null, nodes, null, false, null);
		command.execute();
		command.undo();
		assertEquals(new Rectangle(10, 10, 100, 50), nodes.get(1).position());
	}
}
