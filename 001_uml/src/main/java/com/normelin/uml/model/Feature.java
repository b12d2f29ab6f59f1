package com.normelin.uml.model;

import com.normelin.uml.model.impl.Element;

/**
 * Common base of attributes and operations of a classifier: name, type, visibility, static and
 * abstract flags.
 */
public abstract class Feature extends Element {

	private final ILanguageElementFactory factory;
	private IClassifierHandle classifier;
	private String name;
	private String typeName;
	private Visibility visibility = Visibility.PACKAGE;
	private boolean isStatic;
	private boolean isAbstract;

	protected Feature(ILanguageElementFactory factory) {
		this.factory = factory;
	}

	public ILanguageElementFactory factory() {
		return factory;
	}

	/**
	 * The classifier set with setClassifier, else the classifier whose feature list holds this
	 * feature; null if neither.
	 */
	public IClassifierHandle classifier() {
		if (classifier == null && getParent() instanceof IClassifierHandle) {
			return (IClassifierHandle) getParent();
		}
		return classifier;
	}

	public void setClassifier(IClassifierHandle classifier) {
		this.classifier = classifier;
	}

	public String name() {
		return name;
	}

	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		firePropertyChange("name", oldName, name);
	}

	/**
	 * The attribute's type or the operation's return type, as written in the code.
	 */
	public String typeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		String oldTypeName = this.typeName;
		this.typeName = typeName;
		firePropertyChange("typeName", oldTypeName, typeName);
	}

	public Visibility visibility() {
		return visibility;
	}

	public void setVisibility(Visibility visibility) {
		Visibility oldVisibility = this.visibility;
		this.visibility = visibility;
		firePropertyChange("visibility", oldVisibility, visibility);
	}

	public boolean isStatic() {
		return isStatic;
	}

	public void setStatic(boolean isStatic) {
		boolean oldStatic = this.isStatic;
		this.isStatic = isStatic;
		firePropertyChange("static", oldStatic, isStatic);
	}

	public boolean isAbstract() {
		return isAbstract;
	}

	public void setAbstract(boolean isAbstract) {
		boolean oldAbstract = this.isAbstract;
		this.isAbstract = isAbstract;
		firePropertyChange("abstract", oldAbstract, isAbstract);
	}

	/**
	 * What identifies the feature within its list: the name of an attribute, the signature of an
	 * operation.
	 */
	public abstract String key();

	/**
	 * Takes over the values of a feature read afresh from the code, keeping this instance (and
	 * whatever is attached to it).
	 */
	public void assign(Feature feature) {
		setName(feature.name());
		setTypeName(feature.typeName());
		setVisibility(feature.visibility());
		setStatic(feature.isStatic());
		setAbstract(feature.isAbstract());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + key() + "]";
	}

	/**
	 * Orders features by name, ignoring case first; features without a name come first.
	 */
	public static class Comparator implements java.util.Comparator<Feature> {

		public int compare(Feature feature1, Feature feature2) {
			return compareNames(feature1.name(), feature2.name());
		}

		static int compareNames(String name1, String name2) {
			if (name1 == null || name2 == null) {
				return name1 == null ? (name2 == null ? 0 : -1) : 1;
			}
			int result = name1.compareToIgnoreCase(name2);
			return result != 0 ? result : name1.compareTo(name2);
		}
	}
}
