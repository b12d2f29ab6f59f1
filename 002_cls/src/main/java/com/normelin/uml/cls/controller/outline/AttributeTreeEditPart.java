/*
 * Builds the outline tree entry for one attribute. A name presenter, made once from the
 * attribute's factory when it has one, supplies the text and the image; without presenter text the
 * label falls back to the attribute's name and type name, and a visibility symbol, when present,
 * goes in front either way.
 */
package com.normelin.uml.cls.controller.outline;

import com.normelin.uml.cls.editor.ClassDiagramOutlinePage;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.ILabelPresenter;

import org.eclipse.swt.graphics.Image;

/**
 * Outline entry of an attribute of a classifier: "+ name: Type" with the presenter's icon.
 */
public class AttributeTreeEditPart extends BaseTreeEditPart {

	private ILabelPresenter presenter;

	public AttributeTreeEditPart(Attribute model, ClassDiagramOutlinePage outlinePage) {
		super(model, outlinePage);
		// Without a factory the presenter stays null, so getText falls back to plain text and
		// getImage returns no image.
		if (model.factory() != null) {
			presenter = model.factory().createPresenter(ILabelPresenter.Type.NAME, null);
		}
	}

	@Override
	public Attribute getModel() {
		return (Attribute) super.getModel();
	}

	/**
	 * No policies: an attribute is shown, not edited.
	 */
	@Override
	protected void createEditPolicies() {
	}

	@Override
	protected String getText() {
		Attribute attribute = getModel();
		String text = presenter == null ? null : presenter.getText(attribute);
		if (text == null) {
			// With name count and type int this gives "count: int"; a null type name leaves just
			// "count".
			text = attribute.typeName() == null ? attribute.name() : attribute.name() + ": " + attribute.typeName();
		}
		return attribute.visibility() == null ? text : attribute.visibility().symbol() + " " + text;
	}

	@Override
	protected Image getImage() {
		return presenter == null ? null : presenter.getImage(getModel());
	}
}
