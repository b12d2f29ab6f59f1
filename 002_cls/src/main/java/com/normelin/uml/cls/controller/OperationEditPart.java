package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.ClassifierDisplayOptions;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.controller.ElementEditPart;
import com.normelin.uml.model.ILabelPresenter;
import com.normelin.uml.model.Operation;
import com.normelin.uml.view.Settings;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * Edit part of an operation in the operation compartment of a classifier: its visibility marker
 * and its signature (with parameter names and return type) or only its name, as the
 * classifier's display options say; italic if abstract, underlined if static. Hidden when the
 * operation filter leaves out its visibility. Clicks select the classifier.
 */
public class OperationEditPart extends ElementEditPart {

	private ILabelPresenter presenter;

	@Override
	public Operation getModel() {
		return (Operation) super.getModel();
	}

	@Override
	protected IFigure createFigure() {
		return new AttributeEditPart.FeatureLabel();
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	protected void refreshVisuals() {
		Operation operation = getModel();
		ClassifierNode node = AttributeEditPart.classifierNode(this);
		ClassifierDisplayOptions options = node.classifierDisplayOptions();
		StringBuilder text = new StringBuilder();
		if (Boolean.TRUE.equals(options.showVisibility()) && operation.visibility() != null) {
			text.append(operation.visibility().symbol()).append(' ');
		}
		if (Boolean.TRUE.equals(options.showSignature())) {
			text.append(operation.getSignature(true));
		} else {
			text.append(operation.name()).append("()");
		}
		AttributeEditPart.FeatureLabel label = (AttributeEditPart.FeatureLabel) getFigure();
		label.setText(text.toString());
		label.setFont(Settings.getDiagramFont(operation.isAbstract() ? SWT.ITALIC : SWT.NORMAL, Settings.FONT_SET_MEDIUM));
		label.setUnderline(operation.isStatic());
		label.setIcon(icon(node, operation));
		label.setVisible(AttributeEditPart.isShown(options.operationFilter(), operation));
	}

	private Image icon(ClassifierNode node, Operation operation) {
		if (node.diagram() == null || !Boolean.TRUE.equals(node.diagram().showIcons()) || operation.factory() == null) {
			return null;
		}
		if (presenter == null) {
			presenter = operation.factory().createPresenter(ILabelPresenter.Type.NAME, null);
		}
		return presenter == null ? null : presenter.getImage(operation);
	}
}
