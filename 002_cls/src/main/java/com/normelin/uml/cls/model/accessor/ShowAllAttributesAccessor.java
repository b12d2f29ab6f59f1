/*
 * Reading always gives false; writing passes the value to setShow on the attribute display filter.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowAllAttributesAccessor extends DisplayOptionAccessor {
	
	@Override public Boolean value() {
		return false;
	}
	
	public void setValue(Boolean value) {
		element().classifierDisplayOptions().attributeFilter().setShow(value);
	}

}
