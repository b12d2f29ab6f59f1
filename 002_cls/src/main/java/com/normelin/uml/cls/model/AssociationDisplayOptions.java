package com.normelin.uml.cls.model;

import com.normelin.uml.model.diagram.IDisplayOptions;
import com.normelin.uml.model.impl.EmbeddedElement;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Whether an association shows its attribute labels and multiplicities. A diagram holds the
 * defaults for new associations; each association holds its own copy. Every change fires a
 * property change named after the option, which reaches the parent element.
 */
public class AssociationDisplayOptions extends EmbeddedElement implements IDisplayOptions, Cloneable {

	public static final String PROP_SHOW_LABELS = "showLabels";
	public static final String PROP_SHOW_MULTIPLICITY = "showMultiplicity";

	/**
	 * Implemented by the elements that carry association display options.
	 */
	public interface Provider {
		AssociationDisplayOptions associationDisplayOptions();
	}

	@XStreamAlias("labels")
	@XStreamAsAttribute
	private boolean showLabels = true;

	@XStreamAlias("multiplicity")
	@XStreamAsAttribute
	private boolean showMultiplicity = true;

	public AssociationDisplayOptions() {
		super(null);
	}

	public Boolean showLabels() {
		return showLabels;
	}

	public void setShowLabels(Boolean showLabels) {
		boolean old = this.showLabels;
		this.showLabels = showLabels;
		firePropertyChange(PROP_SHOW_LABELS, old, this.showLabels);
	}

	public Boolean showMultiplicity() {
		return showMultiplicity;
	}

	public void setShowMultiplicity(Boolean showMultiplicity) {
		boolean old = this.showMultiplicity;
		this.showMultiplicity = showMultiplicity;
		firePropertyChange(PROP_SHOW_MULTIPLICITY, old, this.showMultiplicity);
	}

	/**
	 * A copy without parent.
	 */
	@Override
	public AssociationDisplayOptions clone() {
		AssociationDisplayOptions clone = new AssociationDisplayOptions();
		clone.showLabels = showLabels;
		clone.showMultiplicity = showMultiplicity;
		return clone;
	}
}
