/*
 * Narrows the element list to diagram nodes and reports each structure change twice: once through
 * the inherited list firing and once directly on the parent element under the same attribute name.
 * Every add, addAll and set override calls handleAdd on each incoming node before the inherited
 * insert runs.
 */
package com.normelin.uml.model.diagram;

import com.normelin.uml.model.ElementList;
import com.normelin.uml.model.IElement;

import java.util.Collection;

public class NodeList<E extends Node> extends ElementList<E> {

    public NodeList() {
        super();
    }

    public NodeList(IElement parent) {
        super(parent);
    }

    public NodeList(IElement parent, String attributeName) {
        super(parent, attributeName);
    }

    @Override
    public void fireStructureAdd(Object child) {
        super.fireStructureAdd(child);
        // This parent call runs even when the attribute name is null, unlike the inherited firing;
        // for a list built without a parent, getParent is the list itself.
        getParent().fireStructureAdd(attributeName, child);
    }

    @Override
    public void fireStructureRemove(Object child) {
        super.fireStructureRemove(child);
        getParent().fireStructureRemove(attributeName, child);
    }

    @Deprecated
    protected void handleAdd(Node node) {
    }

    @Override
    public void add(int index, E element) {
        handleAdd(element);
        super.add(index, element);
    }

    @Override
    public boolean add(E element) {
        handleAdd(element);
        return super.add(element);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        for (Node node : collection) handleAdd(node);
        return super.addAll(collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        for (Node node : collection) handleAdd(node);
        return super.addAll(index, collection);
    }

    @Override
    public E set(int index, E element) {
        handleAdd(element);
        return super.set(index, element);
    }
}
