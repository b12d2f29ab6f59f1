package com.normelin.uml.model;

import com.normelin.uml.UMLException;

/**
 * Reads and writes one property of an element. Keeps the new value to apply and the old value
 * to restore, so that a command can set and undo the property.
 *
 * @param <T> Value type
 */
public abstract class Accessor<T> implements Cloneable {

    private IElement element;

    private T oldValue;

    private T newValue;

    public IElement element() {
        return element;
    }

    public void setElement(IElement element) {
        this.element = element;
    }

    /**
     * The current value of the property of element().
     */
    public abstract T value();

    /**
     * Sets the property of element().
     */
    public abstract void setValue(T value);

    /**
     * The value applyNewValue sets.
     */
    public void setNewValue(T newValue) {
        this.newValue = newValue;
    }

    /**
     * Saves the current value for applyOldValue.
     */
    public void setOldValue() {
        this.oldValue = value();
    }

    public void applyNewValue() {
        setValue(newValue);
    }

    public void applyOldValue() {
        setValue(oldValue);
    }

    /**
     * A shallow copy: element and values are shared, so setElement on the copy leaves this
     * accessor as it is.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Accessor<T> clone() {
        try {
            return (Accessor<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new UMLException(e);
        }
    }
}
