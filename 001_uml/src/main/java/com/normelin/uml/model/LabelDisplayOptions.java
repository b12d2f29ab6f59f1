/*
 * Display options extended with a switch for showing an icon.
 */
package com.normelin.uml.model;

public interface LabelDisplayOptions extends DisplayOptions {
    public boolean showIcon();
}
