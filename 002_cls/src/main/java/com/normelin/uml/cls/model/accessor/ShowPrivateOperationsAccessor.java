/*
 * Reads and writes the showPrivate flag of the operation display filter supplied by
 * OperationDisplayAccessor.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowPrivateOperationsAccessor extends OperationDisplayAccessor {
	
	@Override public Boolean value() {
		return filter().showPrivate();
	}
	
	public void setValue(Boolean value) {
		filter().setShowPrivate(value);
	}

}
