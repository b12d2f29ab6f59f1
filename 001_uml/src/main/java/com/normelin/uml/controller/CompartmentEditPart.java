package com.normelin.uml.controller;

import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.view.CompartmentFigure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.IFigure;

/**
 * Edit part of a compartment of a node (e.g. the attributes or operations of a classifier): its
 * model is a list of features, its children the features in list order.
 */
public abstract class CompartmentEditPart extends ElementEditPart {

	@Override
	protected IFigure createFigure() {
		return new CompartmentFigure();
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

	/**
	 * Features added or removed refresh the children, other changes the figure.
	 */
	@Override
	protected void modelChange(ModelEvent event) {
		if (event.getType() == ModelEvent.Type.CHANGE) {
			refreshVisuals();
		} else {
			refreshChildren();
		}
	}
}
