/*
 * Tests that a node container sets the owner as each added node's parent and reports adds, moves
 * and removes as events on that owner; listeners go on the owner, not on the container.
 */
package com.normelin.uml.model.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.normelin.uml.UMLException;
import com.normelin.uml.model.EventRecorder;
import com.normelin.uml.model.impl.Element;

import java.util.Arrays;

import org.junit.Test;

public class NodeContainerImplTest {

    /**
     * An empty anonymous subclass supplies an Element that can take listeners.
     */
    private final Element owner = new Element() {
    };
    private final NodeContainerImpl<Node> container = new NodeContainerImpl<>(owner);
    private final Node a = new Node();
    private final Node b = new Node();

    @Test
    public void addMoveAndRemoveFireOnTheParent() {
        EventRecorder recorder = new EventRecorder();
        owner.addListener(recorder);
        container.addNode(a);
        container.addNode(b);
        assertSame(owner, a.getParent());
        // setNodeIndex returns the old index: a was at 0 and moves to 1.
        assertEquals(0, container.setNodeIndex(1, a));
        assertEquals(Arrays.asList(b, a), container.nodes());
        assertEquals(0, container.removeNode(b));
        assertEquals(Arrays.asList(a), container.nodes());
        // The move at index 1 shows up as a third "ADD nodes" event, after the two adds.
        assertEquals(Arrays.asList("ADD nodes", "ADD nodes", "ADD nodes", "REMOVE nodes"), recorder.events);
    }

    @Test(expected = UMLException.class)
    public void addingANodeTwiceFails() {
        container.addNode(a);
        // Adding a node already in the container throws UMLException.
        container.addNode(a);
    }
}
