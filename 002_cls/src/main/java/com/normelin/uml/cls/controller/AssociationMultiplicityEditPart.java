package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.MultiplicityNode;
import com.normelin.uml.controller.IElementEditPart;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.event.EventListener;
import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.util.EclipseHelper;
import com.normelin.uml.view.Settings;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.SWT;

/**
 * Edit part of the multiplicity of an association end, e.g. "0..*": beside the line where the
 * attribute label of the end is, on the other side of the line. Clicks select the association.
 */
public class AssociationMultiplicityEditPart extends AbstractGraphicalEditPart implements IElementEditPart, EventListener {

	private DiagramEditor editor;

	public void setEditor(DiagramEditor editor) {
		this.editor = editor;
	}

	public DiagramEditor editor() {
		return editor;
	}

	@Override
	public MultiplicityNode getModel() {
		return (MultiplicityNode) super.getModel();
	}

	@Override
	protected IFigure createFigure() {
		Label label = new Label();
		label.setFont(Settings.getDiagramFont(SWT.NORMAL, Settings.FONT_SET_SMALL));
		return label;
	}

	/**
	 * No policies: requests on a multiplicity go to its association.
	 */
	@Override
	protected void createEditPolicies() {
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public void activate() {
		if (isActive()) {
			return;
		}
		super.activate();
		getModel().addListener(this);
	}

	@Override
	public void deactivate() {
		if (!isActive()) {
			return;
		}
		getModel().removeListener(this);
		super.deactivate();
	}

	/**
	 * Model events may come from any thread; the refresh runs in the display thread.
	 */
	public void eventFired(ModelEvent event) {
		EclipseHelper.syncInDisplayThread(new Runnable() {
			public void run() {
				if (isActive()) {
					refreshVisuals();
				}
			}
		});
	}

	@Override
	protected void refreshVisuals() {
		((Label) getFigure()).setText(getModel().multiplicity().toString());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(),
				AssociationLabelEditPart.locator(this, getModel(), getModel().end(), AssociationLabelEditPart.DISTANCE_ACROSS));
	}
}
