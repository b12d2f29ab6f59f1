/*
 * Reads and writes the showProtected flag of the operation display filter supplied by
 * OperationDisplayAccessor.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowProtectedOperationsAccessor extends OperationDisplayAccessor {
	
	@Override public Boolean value() {
		return filter().showProtected();
	}
	
	public void setValue(Boolean value) {
		filter().setShowProtected(value);
	}

}
