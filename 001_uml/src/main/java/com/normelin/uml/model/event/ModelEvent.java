package com.normelin.uml.model.event;

import com.normelin.uml.model.IElement;

/**
 * A change of a model element: a child added to or removed from one of its structures, or a
 * property (or a position in a list) changed from an old to a new value.
 */
public class ModelEvent {

    public enum Type {
        ADD, REMOVE, CHANGE
    }

    private final IElement source;
    private final Type type;
    private final String attribute;
    private final Object oldValue;
    private final Object newValue;

    protected ModelEvent(IElement source, Type type, String attribute, Object oldValue, Object newValue) {
        this.source = source;
        this.type = type;
        this.attribute = attribute;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * child was added to the structure attribute of source.
     */
    public static ModelEvent createAdd(IElement source, String attribute, Object child) {
        return new ModelEvent(source, Type.ADD, attribute, null, child);
    }

    /**
     * child was removed from the structure attribute of source.
     */
    public static ModelEvent createRemove(IElement source, String attribute, Object child) {
        return new ModelEvent(source, Type.REMOVE, attribute, child, null);
    }

    /**
     * The property attribute of source (or the index of an entry of the list source) changed
     * from oldValue to newValue.
     */
    public static ModelEvent createChange(IElement source, String attribute, Object oldValue, Object newValue) {
        return new ModelEvent(source, Type.CHANGE, attribute, oldValue, newValue);
    }

    public Type getType() {
        return type;
    }

    /**
     * Name of the structure or property that changed; may be null.
     */
    public String attribute() {
        return attribute;
    }

    @Override
    public String toString() {
        return "ModelEvent[" + type + " " + attribute + " old=" + oldValue + " new=" + newValue + " source="
                + (source == null ? null : source.getClass().getName()) + "]";
    }
}
