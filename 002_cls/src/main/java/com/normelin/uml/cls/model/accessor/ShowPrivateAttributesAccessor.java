/*
 * Reads and writes the showPrivate flag of the attribute display filter supplied by
 * AttributeDisplayAccessor.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowPrivateAttributesAccessor extends AttributeDisplayAccessor {
	
	@Override public Boolean value() {
		return filter().showPrivate();
	}
	
	public void setValue(Boolean value) {
		filter().setShowPrivate(value);
	}

}
