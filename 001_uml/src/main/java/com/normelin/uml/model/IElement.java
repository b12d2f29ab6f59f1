package com.normelin.uml.model;

import com.normelin.uml.model.event.EventListener;
import com.normelin.uml.model.event.ModelEvent;

/**
 * A model element: it has a parent and notifies its listeners of changes.
 */
public interface IElement {

    IElement getParent();

    void setParent(IElement parent);

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    /**
     * Passes the event to each listener of this element.
     */
    void fireEvent(ModelEvent event);

    /**
     * Announces that child was added to the structure named attribute.
     */
    void fireStructureAdd(String attribute, Object child);

    /**
     * Announces that child was removed from the structure named attribute.
     */
    void fireStructureRemove(String attribute, Object child);
}
