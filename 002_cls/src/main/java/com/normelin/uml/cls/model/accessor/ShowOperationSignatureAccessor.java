/*
 * Reads and writes the show-signature flag in the classifier display options of the bound provider
 * element.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowOperationSignatureAccessor extends DisplayOptionAccessor {
	
	@Override public Boolean value() {
		return element().classifierDisplayOptions().showSignature();
	}
	
	public void setValue(Boolean value) {
		element().classifierDisplayOptions().setShowSignature(value);
	}

}
