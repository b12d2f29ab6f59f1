package com.normelin.uml.model.diagram;

import com.normelin.uml.model.ILanguageElementHandle;

/**
 * A node that shows a language element through its handle.
 */
public class LanguageElementNode extends ModelNode {

	public LanguageElementNode(ILanguageElementHandle handle) {
		super(handle);
	}

	@Override
	public ILanguageElementHandle model() {
		return (ILanguageElementHandle) super.model();
	}
}
