package com.normelin.uml.controller;

import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.IElement;
import com.normelin.uml.model.event.EventListener;
import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.util.EclipseHelper;
import com.normelin.uml.view.CompartmentFigure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Edit part of a compartment of a node (e.g. the attributes or operations of a classifier): its
 * model is a list of features, its children the features in list order.
 */
public abstract class CompartmentEditPart extends AbstractGraphicalEditPart implements IElementEditPart, EventListener {

	private DiagramEditor editor;

	public void setEditor(DiagramEditor editor) {
		this.editor = editor;
	}

	public DiagramEditor editor() {
		return editor;
	}

	@Override
	protected IFigure createFigure() {
		return new CompartmentFigure();
	}

	/**
	 * No policies: a compartment takes no requests of its own, they go to the node it belongs to.
	 */
	@Override
	protected void createEditPolicies() {
	}

	/**
	 * Clicks on a compartment select its node.
	 */
	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	protected List<?> getModelChildren() {
		return new ArrayList<Object>((Collection<?>) getModel());
	}

	@Override
	public void activate() {
		if (isActive()) {
			return;
		}
		super.activate();
		((IElement) getModel()).addListener(this);
	}

	@Override
	public void deactivate() {
		if (!isActive()) {
			return;
		}
		((IElement) getModel()).removeListener(this);
		super.deactivate();
	}

	/**
	 * Features added or removed refresh the children, other changes the figure. Model events may
	 * come from any thread; the refresh runs in the display thread.
	 */
	public void eventFired(final ModelEvent event) {
		EclipseHelper.syncInDisplayThread(new Runnable() {
			public void run() {
				if (!isActive()) {
					return;
				}
				if (event.getType() == ModelEvent.Type.CHANGE) {
					refreshVisuals();
				} else {
					refreshChildren();
				}
			}
		});
	}
}
