/*
 * Reads and writes the showPackage flag of the attribute display filter supplied by
 * AttributeDisplayAccessor.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowPackageAttributesAccessor extends AttributeDisplayAccessor {
	
	@Override public Boolean value() {
		return filter().showPackage();
	}
	
	public void setValue(Boolean value) {
		filter().setShowPackage(value);
	}

}
