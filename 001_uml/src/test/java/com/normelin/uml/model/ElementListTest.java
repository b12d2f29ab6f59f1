/*
 * Checks ElementList against EventRecorder: adding sets the element's parent, and each single
 * change fires one event named after the list's attribute. Iterator removes and list iterator sets
 * also fire events. A list built without a parent becomes its elements' parent. A list built
 * without an attribute name fires nothing.
 */
package com.normelin.uml.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.model.impl.Element;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;

import org.junit.Test;

public class ElementListTest {

    static class Item extends Element {
    }

    private final Item parent = new Item();
    private final Item a = new Item();
    private final Item b = new Item();
    private final Item c = new Item();
    private final EventRecorder recorder = new EventRecorder();
    /**
     * Owned by parent under the attribute "items", so every recorded event reads "TYPE items".
     */
    private final ElementList<Item> list = new ElementList<>(parent, "items");

    @Test
    public void changesSetTheParentAndFireOneEventPerElement() {
        list.addListener(recorder);
        list.add(a);
        assertSame(parent, a.getParent());
        list.remove(a);
        list.addAll(Arrays.asList(a, b, c));
        // Moving index 0 to index 2 turns [a, b, c] into [b, c, a] and fires a single CHANGE, not
        // a remove and an add.
        list.move(0, 2);
        assertEquals(Arrays.asList(b, c, a), list);
        list.removeAll(Arrays.asList(a, b));
        // Eight events: ADD a, REMOVE a, three ADDs from addAll, CHANGE from move, then two
        // REMOVEs because removeAll fires once per element.
        assertEquals(Arrays.asList("ADD items", "REMOVE items", "ADD items", "ADD items", "ADD items", "CHANGE items", "REMOVE items",
                "REMOVE items"), recorder.events);
        list.removeListener(recorder);
        list.add(a);
        // Once the listener is removed, the count stays at eight.
        assertEquals(8, recorder.events.size());
    }

    @Test
    public void iteratorsFireRemoveAndAdd() {
        list.add(a);
        list.add(b);
        list.addListener(recorder);
        Iterator<Item> iterator = list.iterator();
        iterator.next();
        iterator.remove();
        ListIterator<Item> listIterator = list.listIterator();
        listIterator.next();
        // The list is [b] here, so set(c) records REMOVE for b, then ADD for c.
        listIterator.set(c);
        assertEquals(Arrays.asList(c), list);
        assertSame(parent, c.getParent());
        listIterator.remove();
        assertTrue(list.isEmpty());
        // The events are REMOVE a from the plain iterator, REMOVE b and ADD c from set, and REMOVE
        // c.
        assertEquals(Arrays.asList("REMOVE items", "REMOVE items", "ADD items", "REMOVE items"), recorder.events);
    }

    @Test
    public void listWithoutParentOrAttributeName() {
        ElementList<Item> orphan = new ElementList<>();
        orphan.add(a);
        // With no parent given, the list itself becomes the parent.
        assertSame(orphan, a.getParent());
        ElementList<Item> silent = new ElementList<>(parent);
        silent.addListener(recorder);
        silent.add(b);
        silent.remove(b);
        // After the remove, b still reports parent as its parent.
        assertSame(parent, b.getParent());
        assertTrue(recorder.events.isEmpty());
    }
}
