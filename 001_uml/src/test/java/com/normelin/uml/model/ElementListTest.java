package com.normelin.uml.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.model.impl.Element;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;

import org.junit.Before;
import org.junit.Test;

public class ElementListTest {

    static class Item extends Element {
    }

    private final Item parent = new Item();
    private final Item a = new Item();
    private final Item b = new Item();
    private final Item c = new Item();
    private final EventRecorder recorder = new EventRecorder();
    private ElementList<Item> list;

    @Before
    public void setUp() {
        list = new ElementList<>(parent, "items");
        list.addListener(recorder);
    }

    @Test
    public void addGivesTheListsParentAndFiresAdd() {
        list.add(a);
        assertSame(parent, a.getParent());
        assertEquals(Arrays.asList("ADD items"), recorder.events);
    }

    @Test
    public void listWithoutParentIsTheParentOfItsElements() {
        ElementList<Item> orphan = new ElementList<>();
        orphan.add(a);
        assertSame(orphan, a.getParent());
    }

    @Test
    public void listWithoutAttributeNameFiresNoEvents() {
        ElementList<Item> silent = new ElementList<>(parent);
        silent.addListener(recorder);
        silent.add(a);
        silent.remove(a);
        assertSame(parent, a.getParent());
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void removeFiresRemove() {
        list.add(a);
        list.remove(a);
        assertEquals(Arrays.asList("ADD items", "REMOVE items"), recorder.events);
    }

    @Test
    public void iteratorRemoveFiresRemove() {
        list.add(a);
        Iterator<Item> iterator = list.iterator();
        iterator.next();
        iterator.remove();
        assertTrue(list.isEmpty());
        assertEquals(Arrays.asList("ADD items", "REMOVE items"), recorder.events);
    }

    @Test
    public void listIteratorSetFiresRemoveThenAdd() {
        list.add(a);
        ListIterator<Item> iterator = list.listIterator();
        iterator.next();
        iterator.set(b);
        assertEquals(Arrays.asList(b), list);
        assertSame(parent, b.getParent());
        assertEquals(Arrays.asList("ADD items", "REMOVE items", "ADD items"), recorder.events);
    }

    @Test
    public void moveReordersAndFiresChange() {
        list.addAll(Arrays.asList(a, b, c));
        recorder.events.clear();
        list.move(0, 2);
        assertEquals(Arrays.asList(b, c, a), list);
        assertEquals(Arrays.asList("CHANGE items"), recorder.events);
    }

    @Test
    public void removeAllFiresOneRemovePerContainedElement() {
        list.addAll(Arrays.asList(a, b));
        recorder.events.clear();
        list.removeAll(Arrays.asList(a, b, c));
        assertTrue(list.isEmpty());
        assertEquals(Arrays.asList("REMOVE items", "REMOVE items"), recorder.events);
    }

    @Test
    public void removedListenerGetsNoEvents() {
        list.removeListener(recorder);
        list.add(a);
        assertTrue(recorder.events.isEmpty());
    }
}
