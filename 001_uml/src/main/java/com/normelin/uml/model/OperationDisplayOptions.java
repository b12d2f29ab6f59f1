/*
 * Feature display options with one more switch, for showing signatures.
 */
package com.normelin.uml.model;

public interface OperationDisplayOptions extends FeatureDisplayOptions {
    public boolean showSignature();

}
