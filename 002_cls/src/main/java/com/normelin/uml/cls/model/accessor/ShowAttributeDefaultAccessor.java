/*
 * Reads and writes the show-initial-value flag in the classifier display options of the bound
 * provider element.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowAttributeDefaultAccessor extends DisplayOptionAccessor {
	
	@Override public Boolean value() {
		return element().classifierDisplayOptions().showInitialValue();
	}
	
	public void setValue(Boolean value) {
		element().classifierDisplayOptions().setShowInitialValue(value);
	}

}
