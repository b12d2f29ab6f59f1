/*
 * A labeled request that also carries an accessor, set at construction and returned as is by
 * accessor().
 */
package com.normelin.uml.controller.request;

import com.normelin.uml.model.Accessor;

public class SetValueRequest extends LabeledRequest {

    public SetValueRequest(Object type, String label, Accessor<?> accessor) {
        super(type, label);
        this.accessor = accessor;
    }

    public Accessor<?> accessor() {
        return accessor;
    }

    private Accessor<?> accessor;

}
