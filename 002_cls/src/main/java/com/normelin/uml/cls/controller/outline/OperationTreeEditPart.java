/*
 * Builds the outline tree entry for one operation. A name presenter, made once from the
 * operation's factory when it has one, supplies the text and the image; without presenter text the
 * label falls back to getSignature(true), and a visibility symbol, when present, goes in front
 * either way.
 */
package com.normelin.uml.cls.controller.outline;

import com.normelin.uml.cls.editor.ClassDiagramOutlinePage;
import com.normelin.uml.model.ILabelPresenter;
import com.normelin.uml.model.Operation;

import org.eclipse.swt.graphics.Image;

/**
 * Outline entry of an operation of a classifier: "+ name(p: Type): Return" with the presenter's
 * icon.
 */
public class OperationTreeEditPart extends BaseTreeEditPart {

	private ILabelPresenter presenter;

	public OperationTreeEditPart(Operation model, ClassDiagramOutlinePage outlinePage) {
		super(model, outlinePage);
		// Without a factory the presenter stays null, so getText uses the signature and getImage
		// returns no image.
		if (model.factory() != null) {
			presenter = model.factory().createPresenter(ILabelPresenter.Type.NAME, null);
		}
	}

	@Override
	public Operation getModel() {
		return (Operation) super.getModel();
	}

	/**
	 * No policies: an operation is shown, not edited.
	 */
	@Override
	protected void createEditPolicies() {
	}

	@Override
	protected String getText() {
		Operation operation = getModel();
		String text = presenter == null ? null : presenter.getText(operation);
		if (text == null) {
			text = operation.getSignature(true);
		}
		// The prefix is also added to presenter text, so a visibility is shown whichever way the
		// text was made.
		return operation.visibility() == null ? text : operation.visibility().symbol() + " " + text;
	}

	@Override
	protected Image getImage() {
		return presenter == null ? null : presenter.getImage(getModel());
	}
}
