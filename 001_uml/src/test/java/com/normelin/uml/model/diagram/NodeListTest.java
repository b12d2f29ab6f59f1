package com.normelin.uml.model.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.normelin.uml.model.EventRecorder;
import com.normelin.uml.model.impl.Element;

import java.util.Arrays;

import org.junit.Test;

public class NodeListTest {

    static class Owner extends Element {
    }

    static class TestNode extends Node {
    }

    private final Owner owner = new Owner();
    private final EventRecorder ownerEvents = new EventRecorder();
    private final EventRecorder listEvents = new EventRecorder();

    @Test
    public void addIsAnnouncedOnTheListAndOnTheParent() {
        NodeList<TestNode> list = new NodeList<>(owner, "nodes");
        owner.addListener(ownerEvents);
        list.addListener(listEvents);
        TestNode node = new TestNode();
        list.add(node);
        assertSame(owner, node.getParent());
        assertEquals(Arrays.asList("ADD nodes"), listEvents.events);
        assertEquals(Arrays.asList("ADD nodes"), ownerEvents.events);
    }

    @Test
    public void removeIsAnnouncedOnTheParentEvenWithoutAttributeName() {
        NodeList<TestNode> list = new NodeList<>(owner);
        TestNode node = new TestNode();
        list.add(node);
        owner.addListener(ownerEvents);
        list.remove(node);
        assertEquals(Arrays.asList("REMOVE null"), ownerEvents.events);
    }
}
