package com.normelin.uml.model.event;

import com.normelin.uml.model.impl.Element;

/**
 * Listener to the {@link ModelEvent}s of a model element, registered with
 * {@link Element#addListener(EventListener)}.
 */
public interface EventListener extends java.util.EventListener {

    void eventFired(ModelEvent event);
}
