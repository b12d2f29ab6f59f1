/*
 * Reading always gives true; writing passes the value to setShow on the attribute display filter.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowNoAttributesAccessor extends DisplayOptionAccessor {
	
	@Override public Boolean value() {
		return true;
	}
	
	public void setValue(Boolean value) {
		element().classifierDisplayOptions().attributeFilter().setShow(value);
	}

}
