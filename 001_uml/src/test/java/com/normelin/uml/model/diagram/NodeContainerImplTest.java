package com.normelin.uml.model.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.normelin.uml.UMLException;
import com.normelin.uml.model.EventRecorder;
import com.normelin.uml.model.impl.Element;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class NodeContainerImplTest {

    static class Owner extends Element {
    }

    static class TestNode extends Node {
    }

    private final Owner owner = new Owner();
    private final EventRecorder recorder = new EventRecorder();
    private final NodeContainerImpl<TestNode> container = new NodeContainerImpl<>(owner);
    private final TestNode a = new TestNode();
    private final TestNode b = new TestNode();

    @Before
    public void setUp() {
        owner.addListener(recorder);
    }

    @Test
    public void addNodeSetsParentAndFiresOnTheParent() {
        container.addNode(a);
        assertSame(owner, a.getParent());
        assertEquals(Arrays.asList(a), container.nodes());
        assertEquals(Arrays.asList("ADD nodes"), recorder.events);
    }

    @Test(expected = UMLException.class)
    public void addingANodeTwiceFails() {
        container.addNode(a);
        container.addNode(a);
    }

    @Test
    public void setNodeIndexMovesTheNodeAndReturnsItsOldIndex() {
        container.addNode(a);
        container.addNode(b);
        assertEquals(0, container.setNodeIndex(1, a));
        assertEquals(Arrays.asList(b, a), container.nodes());
    }

    @Test
    public void removeNodeReturnsItsIndexAndFiresRemove() {
        container.addNode(a);
        container.addNode(b);
        recorder.events.clear();
        assertEquals(1, container.removeNode(b));
        assertEquals(Arrays.asList(a), container.nodes());
        assertEquals(Arrays.asList("REMOVE nodes"), recorder.events);
    }
}
