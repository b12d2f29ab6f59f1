/*
 * Tests of connections between nodes: attaching and detaching, moving an attached end, failing
 * attaches, bendpoint access, and the corner geometry used for self loops. A connection's ends are
 * set first, and attach then registers it in the source and target lists of the end nodes.
 */
package com.normelin.uml.model.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.UMLException;

import java.util.Arrays;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

public class ConnectionTest {

    private final Node source = new Node();
    private final Node target = new Node();

    /**
     * Builds the connection without attaching it, so tests can attach it themselves or check that
     * attaching fails.
     */
    private Connection connection(Node from, Node to) {
        Connection connection = new Connection();
        connection.sourceEnd().setNode(from);
        connection.targetEnd().setNode(to);
        return connection;
    }

    @Test
    public void attachDetachAndMoveAnAttachedEnd() {
        Connection connection = connection(source, target);
        connection.attach();
        assertEquals(Arrays.asList(connection), source.sourceConnections());
        assertEquals(Arrays.asList(connection), target.targetConnections());
        assertTrue(source.targetConnections().isEmpty());
        Node other = new Node();
        // Setting the node of an attached end moves the connection from the old node's target list
        // to the new one.
        connection.targetEnd().setNode(other);
        assertTrue(target.targetConnections().isEmpty());
        assertEquals(Arrays.asList(connection), other.targetConnections());
        connection.detach();
        assertTrue(source.sourceConnections().isEmpty() && other.targetConnections().isEmpty());
        // Detach empties the nodes' lists but keeps the ends' nodes.
        assertEquals(source, connection.sourceEnd().node());
        assertFalse(connection.isAttached());
    }

    @Test(expected = UMLException.class)
    public void attachingTwiceFails() {
        Connection connection = connection(source, target);
        connection.attach();
        // A second attach on an attached connection throws UMLException.
        connection.attach();
    }

    @Test(expected = UMLException.class)
    public void attachingWithoutTargetNodeFails() {
        connection(source, null).attach();
    }

    @Test
    public void getBendpointReturnsACopyOrNull() {
        Connection connection = connection(source, target);
        connection.insertBendpoint(0, new Point(10, 20));
        // Changing the returned point leaves the stored bendpoint as it was.
        connection.getBendpoint(0).translate(5, 5);
        assertEquals(new Point(10, 20), connection.getBendpoint(0));
        // There is one bendpoint, so index 1 is past the end and yields null.
        assertNull(connection.getBendpoint(1));
    }

    @Test
    public void cornerLocationsAndLoopDirections() {
        Rectangle bounds = new Rectangle(10, 20, 100, 50);
        // Bottom right is (x + width, y + height) = (10 + 100, 20 + 50) = (110, 70).
        assertEquals(new Point(110, 70), Node.Corner.BOTTOM_RIGHT.getLocation(bounds));
        assertEquals(new Point(10, 20), Node.Corner.TOP_LEFT.getLocation(bounds));
        // bottom right loop: beside (right, up), diagonal (right, down), below (left, down)
        Node.Corner corner = Node.Corner.BOTTOM_RIGHT;
        assertEquals(Arrays.asList(1, 1, -1), Arrays.asList(corner.signX(0), corner.signX(1), corner.signX(2)));
        // In draw2d y grows downward, so "up" is -1 and "down" is 1.
        assertEquals(Arrays.asList(-1, 1, 1), Arrays.asList(corner.signY(0), corner.signY(1), corner.signY(2)));
    }
}
