/*
 * Reads and writes the showPublic flag of the operation display filter supplied by
 * OperationDisplayAccessor.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowPublicOperationsAccessor extends OperationDisplayAccessor {
	
	@Override public Boolean value() {
		return filter().showPublic();
	}
	
	public void setValue(Boolean value) {
		filter().setShowPublic(value);
	}

}
