/*
 * Reads and writes the showProtected flag of the attribute display filter supplied by
 * AttributeDisplayAccessor.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowProtectedAttributesAccessor extends AttributeDisplayAccessor {
	
	@Override public Boolean value() {
		return filter().showProtected();
	}
	
	public void setValue(Boolean value) {
		filter().setShowProtected(value);
	}

}
