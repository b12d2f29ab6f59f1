package com.normelin.uml.model.impl;

import com.normelin.uml.model.IElement;
import com.normelin.uml.model.event.ModelEvent;

/**
 * An element that is part of its parent, such as a set of display options: its events are also
 * fired by the parent, so the parent's listeners see its changes.
 */
public class EmbeddedElement extends Element {

    public EmbeddedElement(IElement parent) {
        setParent(parent);
    }

    @Override
    public void fireEvent(ModelEvent event) {
        super.fireEvent(event);
        if (getParent() != null && getParent() != this) {
            getParent().fireEvent(event);
        }
    }
}
