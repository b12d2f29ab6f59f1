/*
 * Reads and writes the show-visibility flag in the classifier display options of the bound
 * provider element.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowVisibilityAccessor extends DisplayOptionAccessor {
	
	@Override public Boolean value() {
		return element().classifierDisplayOptions().showVisibility();
	}
	
	public void setValue(Boolean value) {
		element().classifierDisplayOptions().setShowVisibility(value);
	}

}
