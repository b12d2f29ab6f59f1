/*
 * Base class for accessors whose element offers classifier display options; element() narrows the
 * stored element to a ClassifierDisplayOptions.Provider.
 */
package com.normelin.uml.cls.model.accessor;

import com.normelin.uml.cls.model.ClassifierDisplayOptions;
import com.normelin.uml.model.Accessor;
import com.normelin.uml.model.IElement;

public abstract class DisplayOptionAccessor extends Accessor<Boolean> {

	@Override public ClassifierDisplayOptions.Provider element() {
		return (ClassifierDisplayOptions.Provider)super.element();
	}

	/**
	 * Any element that is not a provider, null included, is stored as null, so the cast in
	 * element() does not fail.
	 */
	@Override
	public void setElement(IElement element) {
		if (element instanceof ClassifierDisplayOptions.Provider)
			super.setElement(element);
		else
			super.setElement(null);
	}
}
