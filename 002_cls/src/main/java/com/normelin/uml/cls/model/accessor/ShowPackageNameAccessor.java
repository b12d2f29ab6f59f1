/*
 * Reads and writes the show-package-name flag in the classifier display options of the bound
 * provider element.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowPackageNameAccessor extends DisplayOptionAccessor {
	
	@Override public Boolean value() {
		return element().classifierDisplayOptions().showPackageName();
	}
	
	public void setValue(Boolean value) {
		element().classifierDisplayOptions().setShowPackageName(value);
	}

}
