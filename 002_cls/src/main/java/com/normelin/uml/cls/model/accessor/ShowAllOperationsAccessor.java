/*
 * Reading always gives false; writing passes the value to setShow on the operation display filter.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowAllOperationsAccessor extends DisplayOptionAccessor {
	
	@Override public Boolean value() {
		return false;
	}
	
	public void setValue(Boolean value) {
		element().classifierDisplayOptions().operationFilter().setShow(value);
	}

}
