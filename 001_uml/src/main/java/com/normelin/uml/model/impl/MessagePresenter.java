/*
 * Supplies message labels: getText adapts the element to an Operation and returns its signature,
 * with the message label type and font fixed by the constructor.
 */
package com.normelin.uml.model.impl;

import com.normelin.uml.model.IElement;
import com.normelin.uml.model.ILabelPresenter;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.Operation;
import com.normelin.uml.model.diagram.IDisplayOptions;
import com.normelin.uml.util.EclipseHelper;

public class MessagePresenter extends LabelPresenter {

	public MessagePresenter(ILanguageElementFactory factory, IDisplayOptions presentationOptions) {
		super(factory, ILabelPresenter.Type.MESSAGE, presentationOptions, 1, "com.normelin.uml.font.message");
	}

	@Override
	public String getText(IElement fragment) {
		Operation operation = EclipseHelper.getAdapter(fragment, Operation.class);
		// Elements with no Operation adapter yield null rather than text.
		if (operation == null)
			return null;
		return operation.getSignature(false);
	}

}
