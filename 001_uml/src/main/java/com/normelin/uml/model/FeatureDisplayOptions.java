/*
 * Label display options extended with switches for visibility and for each of four visibility
 * levels.
 */
package com.normelin.uml.model;

public interface FeatureDisplayOptions extends LabelDisplayOptions {
	public boolean showVisibility();

	public boolean showPublic();

	public boolean showPackage();

	public boolean showProtected();

	public boolean showPrivate();
}
