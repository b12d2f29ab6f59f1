package com.normelin.uml.model.impl;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.model.IElement;
import com.normelin.uml.model.event.EventListener;
import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.util.Helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the model elements: parent, listeners and the events fired to them.
 * <p>
 * Parent and listeners are transient, so they are neither persisted nor restored with an
 * element; the listener list is created again on first use.
 */
public abstract class Element implements IElement, Cloneable {

    private static final Logger LOG = FeatureActivator.logger(Element.class);

    private transient IElement parent;

    private transient List<EventListener> listeners;

    public IElement getParent() {
        return parent;
    }

    public void setParent(IElement parent) {
        this.parent = parent;
    }

    /**
     * A listener is registered at most once.
     */
    public void addListener(EventListener listener) {
        if (!listenerList().contains(listener)) {
            listenerList().add(listener);
        }
    }

    public void removeListener(EventListener listener) {
        listenerList().remove(listener);
    }

    /**
     * Read-only view of the registered listeners.
     */
    public Collection<EventListener> listeners() {
        return Collections.unmodifiableList(listenerList());
    }

    private List<EventListener> listenerList() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        return listeners;
    }

    /**
     * Listeners are called in the order they were added; a listener may add or remove listeners
     * while the event is delivered, which takes effect with the next event.
     */
    public void fireEvent(ModelEvent event) {
        if (LOG.isLoggable(Level.FINEST)) {
            LOG.finest(message() + ": " + event);
        }
        for (EventListener listener : new ArrayList<>(listenerList())) {
            listener.eventFired(event);
        }
    }

    public void fireStructureAdd(String attribute, Object child) {
        fireEvent(ModelEvent.createAdd(this, attribute, child));
    }

    public void fireStructureRemove(String attribute, Object child) {
        fireEvent(ModelEvent.createRemove(this, attribute, child));
    }

    /**
     * Fired whether or not the values differ.
     */
    public void firePropertyChange(String property, Object oldValue, Object newValue) {
        fireEvent(ModelEvent.createChange(this, property, oldValue, newValue));
    }

    /**
     * Details shown by message() after the short name; null for none.
     */
    protected String getInfo() {
        return null;
    }

    /**
     * Short name of the element for messages: its class name without the package.
     */
    public String getMessage() {
        return Helper.baseClassName(getClass());
    }

    /**
     * The short name followed by the details in brackets, if there are any.
     */
    public String message() {
        String info = getInfo();
        return info == null ? getMessage() : getMessage() + "[" + info + "]";
    }

    @Override
    public String toString() {
        return message();
    }

    /**
     * A shallow copy with the same parent and no listeners.
     */
    @Override
    public Element clone() {
        try {
            Element clone = (Element) super.clone();
            clone.listeners = null;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new UMLException(e);
        }
    }
}
