package com.normelin.uml.cls.model;

import com.normelin.uml.model.FeatureDisplayFilter;
import com.normelin.uml.model.IElement;
import com.normelin.uml.model.diagram.IDisplayOptions;
import com.normelin.uml.model.impl.EmbeddedElement;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * How a classifier node is drawn: visibility markers, package name, attribute defaults, operation
 * signatures, automatic size and which attributes and operations are shown. A diagram holds the
 * defaults for new nodes; each classifier node holds its own copy. Every change fires a property
 * change named after the option, which reaches the parent element (the node or the diagram).
 */
public class ClassifierDisplayOptions extends EmbeddedElement implements IDisplayOptions, Cloneable {

	public static final String PROP_SHOW_VISIBILITY = "showVisibility";
	public static final String PROP_SHOW_PACKAGE_NAME = "showPackageName";
	public static final String PROP_SHOW_INITIAL_VALUE = "showInitialValue";
	public static final String PROP_SHOW_SIGNATURE = "showSignature";
	public static final String PROP_AUTO_SIZE = "autoSize";

	/**
	 * Implemented by the elements that carry classifier display options.
	 */
	public interface Provider extends IElement {
		ClassifierDisplayOptions classifierDisplayOptions();
	}

	@XStreamAlias("visibility")
	@XStreamAsAttribute
	private boolean showVisibility = true;

	@XStreamAlias("package-name")
	@XStreamAsAttribute
	private boolean showPackageName = false;

	@XStreamAlias("initial-value")
	@XStreamAsAttribute
	private boolean showInitialValue = false;

	@XStreamAlias("signature")
	@XStreamAsAttribute
	private boolean showSignature = true;

	@XStreamAlias("auto-size")
	@XStreamAsAttribute
	private boolean autoSize = true;

	/**
	 * Only read from and written to files: null in a live node, where the filters hold this state.
	 */
	@XStreamAlias("show-attributes")
	@XStreamAsAttribute
	private Boolean showAttributes;

	@XStreamAlias("show-operations")
	@XStreamAsAttribute
	private Boolean showOperations;

	@XStreamAlias("attributes")
	private FeatureDisplayFilter attributeFilter;

	@XStreamAlias("operations")
	private FeatureDisplayFilter operationFilter;

	public ClassifierDisplayOptions() {
		super(null);
		attributeFilter = new FeatureDisplayFilter(this, FeatureDisplayFilter.TYPE_ATTRIBUTES);
		operationFilter = new FeatureDisplayFilter(this, FeatureDisplayFilter.TYPE_OPERATIONS);
	}

	/**
	 * Also makes this the parent of both filters again, which a file read leaves without one.
	 */
	@Override
	public void setParent(IElement parent) {
		super.setParent(parent);
		if (attributeFilter != null)
			attributeFilter.setParent(this);
		if (operationFilter != null)
			operationFilter.setParent(this);
	}

	public FeatureDisplayFilter attributeFilter() {
		if (attributeFilter == null)
			attributeFilter = new FeatureDisplayFilter(this, FeatureDisplayFilter.TYPE_ATTRIBUTES);
		return attributeFilter;
	}

	public FeatureDisplayFilter operationFilter() {
		if (operationFilter == null)
			operationFilter = new FeatureDisplayFilter(this, FeatureDisplayFilter.TYPE_OPERATIONS);
		return operationFilter;
	}

	public Boolean showVisibility() {
		return showVisibility;
	}

	public void setShowVisibility(Boolean showVisibility) {
		boolean old = this.showVisibility;
		this.showVisibility = showVisibility;
		firePropertyChange(PROP_SHOW_VISIBILITY, old, this.showVisibility);
	}

	public Boolean showPackageName() {
		return showPackageName;
	}

	public void setShowPackageName(Boolean showPackageName) {
		boolean old = this.showPackageName;
		this.showPackageName = showPackageName;
		firePropertyChange(PROP_SHOW_PACKAGE_NAME, old, this.showPackageName);
	}

	public Boolean showInitialValue() {
		return showInitialValue;
	}

	public void setShowInitialValue(Boolean showInitialValue) {
		boolean old = this.showInitialValue;
		this.showInitialValue = showInitialValue;
		firePropertyChange(PROP_SHOW_INITIAL_VALUE, old, this.showInitialValue);
	}

	public Boolean showSignature() {
		return showSignature;
	}

	public void setShowSignature(Boolean showSignature) {
		boolean old = this.showSignature;
		this.showSignature = showSignature;
		firePropertyChange(PROP_SHOW_SIGNATURE, old, this.showSignature);
	}

	public Boolean autoSize() {
		return autoSize;
	}

	public void setAutoSize(Boolean autoSize) {
		boolean old = this.autoSize;
		this.autoSize = autoSize;
		firePropertyChange(PROP_AUTO_SIZE, old, this.autoSize);
	}

	public Boolean showAttributes() {
		return showAttributes;
	}

	public void setShowAttributes(Boolean showAttributes) {
		this.showAttributes = showAttributes;
	}

	public Boolean showOperations() {
		return showOperations;
	}

	public void setShowOperations(Boolean showOperations) {
		this.showOperations = showOperations;
	}

	/**
	 * A copy with its own filters and no parent; nothing is shared with this object.
	 */
	@Override
	public ClassifierDisplayOptions clone() {
		ClassifierDisplayOptions clone = new ClassifierDisplayOptions();
		clone.showVisibility = showVisibility;
		clone.showPackageName = showPackageName;
		clone.showInitialValue = showInitialValue;
		clone.showSignature = showSignature;
		clone.autoSize = autoSize;
		clone.showAttributes = showAttributes;
		clone.showOperations = showOperations;
		copy(attributeFilter(), clone.attributeFilter());
		copy(operationFilter(), clone.operationFilter());
		return clone;
	}

	private static void copy(FeatureDisplayFilter from, FeatureDisplayFilter to) {
		to.setShowPublic(from.showPublic());
		to.setShowPackage(from.showPackage());
		to.setShowProtected(from.showProtected());
		to.setShowPrivate(from.showPrivate());
	}
}
