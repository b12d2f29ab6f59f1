/*
 * Reads and writes the showPackage flag of the operation display filter supplied by
 * OperationDisplayAccessor.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowPackageOperationsAccessor extends OperationDisplayAccessor {
	
	@Override public Boolean value() {
		return filter().showPackage();
	}
	
	public void setValue(Boolean value) {
		filter().setShowPackage(value);
	}

}
