package com.normelin.uml.model;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * An element whose settings are kept in a preference store.
 */
public interface IPreferenceElement {

    /**
     * Reads the settings from the store.
     */
    void getPreferences(IPreferenceStore preferenceStore);

    /**
     * Writes the settings to the store.
     */
    void setPreferences(IPreferenceStore preferenceStore);

    /**
     * Registers the current settings as the store's defaults.
     */
    void setPreferenceDefaults(IPreferenceStore preferenceStore);
}
