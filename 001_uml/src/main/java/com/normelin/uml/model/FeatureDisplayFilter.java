/*
 * Holds four visibility switches (public, package, protected and private) that decide which
 * features of one kind are displayed; each starts true. Every setter fires a display property
 * change carrying the old and new value. XStream writes the switches as attributes. They are also
 * mirrored in an Eclipse preference store under their property name plus the postfix given at
 * construction, which XStream leaves out, so filters with different postfixes use separate keys.
 */
package com.normelin.uml.model;

import com.normelin.uml.model.impl.EmbeddedElement;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.eclipse.jface.preference.IPreferenceStore;

public class FeatureDisplayFilter extends EmbeddedElement implements IPreferenceElement {
	public static final String TYPE_ATTRIBUTES = "Attributes";
	public static final String TYPE_OPERATIONS = "Operations";

	@XStreamOmitField
	private final String preferencePostFix;

	public FeatureDisplayFilter(String preferencePostFix) {
		super(null);
		this.preferencePostFix = preferencePostFix;
	}

	public FeatureDisplayFilter(IElement parent, String preferencePostFix) {
		super(parent);
		this.preferencePostFix = preferencePostFix;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());

		builder.append("[postFix=");
		builder.append(preferencePostFix);

		builder.append(" showPublic=");
		builder.append(showPublic);
		builder.append(" showPackage=");
		builder.append(showPackage);
		builder.append(" showProtected=");
		builder.append(showProtected);
		builder.append(" showPrivate=");
		builder.append(showPrivate);

		return builder.toString();
	}

	/**
	 * Reads the switches through their setters, so each one fires its event; with a postfix of
	 * Attributes, for example, the public key is showPublicAttributes. A key with no value and no
	 * default reads as false.
	 */
	public void getPreferences(IPreferenceStore preferenceStore) {
		setShowPublic(preferenceStore.getBoolean(PROP_SHOW_PUBLIC + preferencePostFix));
		setShowPackage(preferenceStore.getBoolean(PROP_SHOW_PACKAGE + preferencePostFix));
		setShowProtected(preferenceStore.getBoolean(PROP_SHOW_PROTECTED + preferencePostFix));
		setShowPrivate(preferenceStore.getBoolean(PROP_SHOW_PRIVATE + preferencePostFix));
	}

	/**
	 * Writes the switches under the same keys that getPreferences reads.
	 */
	public void setPreferences(IPreferenceStore preferenceStore) {
		preferenceStore.setValue(PROP_SHOW_PUBLIC + preferencePostFix, showPublic());
		preferenceStore.setValue(PROP_SHOW_PACKAGE + preferencePostFix, showPackage());
		preferenceStore.setValue(PROP_SHOW_PROTECTED + preferencePostFix, showProtected());
		preferenceStore.setValue(PROP_SHOW_PRIVATE + preferencePostFix, showPrivate());
	}

	/**
	 * Registers the current switches as defaults, so on a fresh filter every default becomes true.
	 */
	public void setPreferenceDefaults(IPreferenceStore preferenceStore) {
		preferenceStore.setDefault(PROP_SHOW_PUBLIC + preferencePostFix, showPublic());
		preferenceStore.setDefault(PROP_SHOW_PACKAGE + preferencePostFix, showPackage());
		preferenceStore.setDefault(PROP_SHOW_PROTECTED + preferencePostFix, showProtected());
		preferenceStore.setDefault(PROP_SHOW_PRIVATE + preferencePostFix, showPrivate());
	}

	/**
	 * False only when all four visibilities are off.
	 */
	public boolean show() {
		return showPublic() || showPackage() || showProtected() || showPrivate();
	}

	/**
	 * Goes through each setter, so one display event is fired per switch.
	 */
	public void setShow(boolean show) {
		setShowPublic(show);
		setShowPackage(show);
		setShowProtected(show);
		setShowPrivate(show);
	}

	/**
	 * Base of the preference key; the postfix is appended to it.
	 */
	public static final String PROP_SHOW_PUBLIC = "showPublic";

	@XStreamAlias("public")
	@XStreamAsAttribute
	private boolean showPublic = true;

	public boolean showPublic() {
		return showPublic;
	}

	/**
	 * All four setters use the one property name display, so a listener can't tell from the name
	 * which switch changed.
	 */
	public void setShowPublic(boolean showPublic) {
		boolean old = this.showPublic;
		this.showPublic = showPublic;
		firePropertyChange("display", old, showPublic);
	}

	public static final String PROP_SHOW_PACKAGE = "showPackage";

	@XStreamAlias("package")
	@XStreamAsAttribute
	private boolean showPackage = true;

	public boolean showPackage() {
		return showPackage;
	}

	public void setShowPackage(boolean showPackage) {
		boolean old = this.showPackage;
		this.showPackage = showPackage;
		firePropertyChange("display", old, showPackage);
	}

	public static final String PROP_SHOW_PROTECTED = "showProtected";

	@XStreamAlias("protected")
	@XStreamAsAttribute
	private boolean showProtected = true;

	public boolean showProtected() {
		return showProtected;
	}

	public void setShowProtected(boolean showProtected) {
		boolean old = this.showProtected;
		this.showProtected = showProtected;
		firePropertyChange("display", old, showProtected);
	}

	public static final String PROP_SHOW_PRIVATE = "showPrivate";

	@XStreamAlias("private")
	@XStreamAsAttribute
	private boolean showPrivate = true;

	public boolean showPrivate() {
		return showPrivate;
	}

	public void setShowPrivate(boolean showPrivate) {
		boolean old = this.showPrivate;
		this.showPrivate = showPrivate;
		firePropertyChange("display", old, showPrivate);
	}

}
