/*
 * Base class for accessors of one operation flag; filter() returns the operation display filter
 * from the classifier display options.
 */
package com.normelin.uml.cls.model.accessor;

import com.normelin.uml.model.FeatureDisplayFilter;

public abstract class OperationDisplayAccessor extends DisplayOptionAccessor {

	public FeatureDisplayFilter filter() {
		return element().classifierDisplayOptions().operationFilter();
	}

}
