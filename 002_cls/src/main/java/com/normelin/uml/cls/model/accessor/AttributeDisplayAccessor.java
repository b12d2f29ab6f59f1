/*
 * Base class for accessors of one attribute flag; filter() returns the attribute display filter
 * from the classifier display options.
 */
package com.normelin.uml.cls.model.accessor;

import com.normelin.uml.model.FeatureDisplayFilter;

public abstract class AttributeDisplayAccessor extends DisplayOptionAccessor {

	public FeatureDisplayFilter filter() {
		return element().classifierDisplayOptions().attributeFilter();
	}

}
