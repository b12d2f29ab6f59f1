/*
 * Keeps an ordered list of model elements in an ArrayList, forwards the List operations to it, and
 * turns each change into a model event. Each add, addAll and set path sets the element's parent to
 * the list's parent and fires a structure-add event, removals fire remove events, and move fires
 * one change event carrying both indexes. Add and remove events go out only when the list has an
 * attribute name, which names the owning property. The iterators wrap the same backing list, so
 * edits made through them are reported the same way as direct calls.
 */
package com.normelin.uml.model;

import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.model.impl.Element;
import com.normelin.uml.util.Helper;
import com.normelin.uml.util.DelegatingIterator;
import com.normelin.uml.util.collection.DelegatingListIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list of {@link IElement}
 *
 * @param <E> Element type
 */
public class ElementList<E extends IElement> extends Element implements IElementList<E> {

    /**
     * Property name of the list in its owner; when null, fireStructureAdd and fireStructureRemove
     * send nothing and removeAll and retainAll queue no events.
     */
    protected final String attributeName;
    protected final List<E> delegate = new ArrayList<>();

    public ElementList() {
        this(null, null);
    }

    public ElementList(IElement parent) {
        this(parent, null);
    }

    public ElementList(IElement parent, String attributeName) {
        // Without a parent the list becomes its own parent, so elements added to it get the list
        // itself as their parent.
        setParent(parent == null ? this : parent);
        this.attributeName = attributeName;
    }

    @Override
    protected String getInfo() {
        return delegate.toString();
    }

    @Override
    public String getMessage() {
        // Joins the result of Helper.baseClassName with the attribute name by a dot; with no
        // attribute name the text ends in null.
        return Helper.baseClassName(getClass()) + "." + attributeName;
    }

    public void fireStructureAdd(Object child) {
        if (attributeName != null) {
            fireStructureAdd(attributeName, child);
        }
    }

    public void fireStructureRemove(Object child) {
        if (attributeName != null) {
            fireStructureRemove(attributeName, child);
        }
    }

    /**
     * The destination index applies after the element is taken out: on [a, b, c], move(0, 2)
     * removes a to give [b, c], then inserts at 2 for [b, c, a]. Equal indexes return early with
     * no event; otherwise the change event fires even with a null attribute name.
     */
    public void move(int source, int dest) {
        if (source == dest) return;
        E element = delegate.remove(source);
        delegate.add(dest, element);
        fireEvent(ModelEvent.createChange(this, attributeName, source, dest));
    }

    @Override
    public boolean add(E element) {
        boolean result = delegate.add(element);
        element.setParent(getParent());
        fireStructureAdd(element);
        return result;
    }

    @Override
    public void add(int index, E element) {
        // An out-of-range index throws from the backing list before the parent is changed or any
        // event is fired.
        delegate.add(index, element);
        element.setParent(getParent());
        fireStructureAdd(element);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        boolean result = delegate.addAll(collection);
        // Parents are set and events fired only after the whole collection is inserted, one event
        // per element in collection order.
        for (E element : collection) {
            element.setParent(getParent());
            fireStructureAdd(element);
        }
        return result;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        boolean result = delegate.addAll(index, collection);
        for (E element : collection) {
            element.setParent(getParent());
            fireStructureAdd(element);
        }
        return result;
    }

    @Override
    public void clear() {
        // Snapshot taken first so each former element can still be named in its remove event;
        // listeners already see an empty list.
        List<E> backup = new ArrayList<>(delegate);
        delegate.clear();
        for (E element : backup) {
            fireStructureRemove(element);
        }
    }

    @Override
    public boolean contains(Object o) {
        return delegate.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return delegate.containsAll(c);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash follow the List rules on contents alone, so parent and attribute name
        // play no part.
        return delegate.equals(o);
    }

    @Override
    public E get(int index) {
        return delegate.get(index);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public int indexOf(Object o) {
        return delegate.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    /**
     * Wraps the backing list iterator so adds, sets and removes made while iterating set parents
     * and fire events like the list methods.
     */
    private final class ElementListIterator extends DelegatingListIterator<E> {

        protected ElementListIterator(ListIterator<E> delegate) {
            super(delegate);
        }

        @Override
        public void add(E element) {
            super.add(element);
            element.setParent(ElementList.this.getParent());
            ElementList.this.fireStructureAdd(element);
        }

        @Override
        public void set(E element) {
            // current is read before super.set so the replaced element can go in the remove event,
            // which fires before the add event.
            E backup = current;
            super.set(element);
            element.setParent(ElementList.this.getParent());
            ElementList.this.fireStructureRemove(backup);
            ElementList.this.fireStructureAdd(element);
        }

        @Override
        public void remove() {
            super.remove();
            ElementList.this.fireStructureRemove(current);
        }
    }

    public Iterator<E> iterator() {
        return new DelegatingIterator<E>(delegate.iterator()) {

            @Override
            public void remove() {
                super.remove();
                ElementList.this.fireStructureRemove(current);
            }
        };
    }

    @Override
    public int lastIndexOf(Object o) {
        return delegate.lastIndexOf(o);
    }

    public ListIterator<E> listIterator() {
        return new ElementListIterator(delegate.listIterator());
    }

    public ListIterator<E> listIterator(int index) {
        return new ElementListIterator(delegate.listIterator(index));
    }

    @Override
    public E remove(int index) {
        E result = delegate.remove(index);
        // A null element stored in the list is removed without an event.
        if (result != null) {
            fireStructureRemove(result);
        }
        return result;
    }

    @Override
    public boolean remove(Object o) {
        boolean result = delegate.remove(o);
        if (result) {
            fireStructureRemove(o);
        }
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // Events are built before the backing removal, since contains would be false afterwards.
        // One event is queued per argument entry: against [a, b], removeAll([b, b]) queues two
        // events for b, while against [b, b], removeAll([b]) removes both but queues one.
        Collection<ModelEvent> events = new ArrayList<>(collection.size());
        for (Object current : collection) {
            if (contains(current) && attributeName != null) {
                events.add(ModelEvent.createRemove(this, attributeName, current));
            }
        }
        boolean result = delegate.removeAll(collection);
        for (ModelEvent event : events) {
            fireEvent(event);
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        Collection<ModelEvent> events = new ArrayList<>(collection.size());
        // Walks this list, so each stored occurrence missing from the argument gets its own event,
        // fired after the backing retainAll finishes.
        for (Object current : this) {
            if (!collection.contains(current) && attributeName != null) {
                events.add(ModelEvent.createRemove(this, attributeName, current));
            }
        }
        boolean result = delegate.retainAll(collection);
        for (ModelEvent event : events) {
            fireEvent(event);
        }
        return result;
    }

    @Override
    public E set(int index, E element) {
        E result = delegate.set(index, element);
        element.setParent(getParent());
        // Putting the same instance back still resets its parent but fires no events.
        if (result != element) {
            fireStructureRemove(result);
            fireStructureAdd(element);
        }
        return result;
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        // The view is of the backing list, so writes through it skip parent setting and event
        // firing.
        return delegate.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return delegate.toArray(a);
    }
}
