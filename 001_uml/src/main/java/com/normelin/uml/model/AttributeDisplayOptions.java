/*
 * Feature display options with one more switch, for showing initial values.
 */
package com.normelin.uml.model;

public interface AttributeDisplayOptions extends FeatureDisplayOptions {
    public boolean showInitialValue();

}
