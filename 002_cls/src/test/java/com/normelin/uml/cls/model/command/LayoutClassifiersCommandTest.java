/*
 * Tests LayoutClassifiersCommand: new nodes laid out around a point must not overlap each other or
 * an existing node, keep their size and go back on undo; sizeless nodes stay sizeless; a super
 * classifier ends above its subclass.
 */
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

	/**
	 * Each node gets its own copy of position, so the nodes never share one Rectangle that a move
	 * of one would change for all.
	 */
	private List<RelationshipNode> nodes(int count, Rectangle position) {
		List<RelationshipNode> nodes = new ArrayList<RelationshipNode>();
		for (int i = 0; i < count; i++) {
			ClassifierNode node = classifiers.add("p.C" + i);
			node.setPosition(position.getCopy());
			nodes.add(node);
		}
		return nodes;
	}

	/** The position, a node without size as the command takes it. */
	private static Rectangle bounds(Node node) {
		Rectangle position = node.position();
		// A negative width or height is read as 120 or 80, so a node at (400,300) with width -1 is
		// checked as 120 wide.
		return new Rectangle(position.x, position.y, position.width < 0 ? 120 : position.width, position.height < 0 ? 80 : position.height);
	}

	@Test
	public void newNodesKeepTheirSizeAndClearOfTheOthersUntilUndone() {
		ClassifierNode existing = classifiers.add("p.Existing");
		// Existing spans x 350 to 550 and y 250 to 450, covering the point (400,300) where all
		// four new nodes start stacked.
		existing.setPosition(new Rectangle(350, 250, 200, 200));
		List<RelationshipNode> nodes = nodes(4, new Rectangle(400, 300, 100, 50));
		LayoutClassifiersCommand command = new LayoutClassifiersCommand(null, nodes, new Point(400, 300), true, null);
		command.execute();
		List<Node> all = new ArrayList<Node>(nodes);
		all.add(existing);
		for (Node node : all) {
			for (Node other : all) {
				// Every pair of distinct nodes, the existing one included, must have disjoint
				// bounds; a node is never compared with itself.
				assertFalse(node + " overlaps " + other, node != other && bounds(node).intersects(bounds(other)));
			}
		}
		assertEquals(100, nodes.get(0).position().width);
		command.undo();
		assertEquals(new Rectangle(400, 300, 100, 50), nodes.get(1).position());
	}

	@Test
	public void nodesWithoutSizeAreCentredAroundThePoint() {
		List<RelationshipNode> nodes = nodes(3, new Rectangle(new Point(400, 300), Node.NULL_SIZE));
		new LayoutClassifiersCommand(null, nodes, new Point(400, 300), true, null).execute();
		Rectangle union = bounds(nodes.get(0));
		for (RelationshipNode node : nodes) {
			union.union(bounds(node));
		}
		assertTrue(union.contains(new Point(400, 300)));
		// The layout places the node with the assumed size but leaves its stored width at -1.
		assertEquals(-1, nodes.get(0).position().width);
	}

	@Test
	public void superClassifierIsPlacedAboveItsSubclass() {
		IClassifierHandle base = TestClassifiers.handle("p.Base");
		ClassifierNode sub = classifiers.add(TestClassifiers.handle("p.Sub", LanguageElementType.CLASS, Arrays.asList(base)));
		ClassifierNode top = classifiers.add(base);
		// Adding the relationships found for sub gives the layout the link between sub and its
		// super classifier top to order the nodes by.
		RelationshipFactory.makeAddConnectionCommands(null,
				RelationshipFactory.createRelationships(sub, classifiers.diagram.relationshipNodes(), false)).execute();
		new LayoutClassifiersCommand(null, Arrays.<RelationshipNode>asList(sub, top), null, false, null).execute();
		assertTrue(top.position().y < sub.position().y);
	}
}
