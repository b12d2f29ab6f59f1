/*
 * Reads and writes the auto-size flag in the classifier display options of the bound provider
 * element.
 */
package com.normelin.uml.cls.model.accessor;

public class AutoSizeAccessor extends DisplayOptionAccessor {
	
	@Override public Boolean value() {
		return element().classifierDisplayOptions().autoSize();
	}
	
	public void setValue(Boolean value) {
		element().classifierDisplayOptions().setAutoSize(value);
	}

}
