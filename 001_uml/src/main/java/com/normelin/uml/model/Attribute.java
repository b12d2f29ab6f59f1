package com.normelin.uml.model;

/**
 * Attribute (field) of a classifier, with its initial value.
 */
public class Attribute extends Feature {

	private String initialValue;

	public Attribute(ILanguageElementFactory factory) {
		super(factory);
	}

	/**
	 * The initializer as written in the code, or null.
	 */
	public String initialValue() {
		return initialValue;
	}

	public void setInitialValue(String initialValue) {
		String oldValue = this.initialValue;
		this.initialValue = initialValue;
		firePropertyChange("initialValue", oldValue, initialValue);
	}

	@Override
	public String key() {
		return name();
	}

	@Override
	public void assign(Feature feature) {
		super.assign(feature);
		if (feature instanceof Attribute) {
			setInitialValue(((Attribute) feature).initialValue());
		}
	}
}
