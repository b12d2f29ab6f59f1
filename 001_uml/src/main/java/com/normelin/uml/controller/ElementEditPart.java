package com.normelin.uml.controller;

import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.IElement;
import com.normelin.uml.model.event.EventListener;
import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.util.EclipseHelper;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Base of the graphical edit parts whose model is an element (diagram, node, compartment, feature,
 * label): keeps the editor the factory sets and, while active, follows the element's model events.
 */
public abstract class ElementEditPart extends AbstractGraphicalEditPart implements IElementEditPart, EventListener {

	private DiagramEditor editor;

	public void setEditor(DiagramEditor editor) {
		this.editor = editor;
	}

	public DiagramEditor editor() {
		return editor;
	}

	/**
	 * No policies: requests go to the edit part this one belongs to; subclasses that take requests
	 * install theirs.
	 */
	@Override
	protected void createEditPolicies() {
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
	 * Model events may come from any thread; they are handled in the display thread, if the edit
	 * part is still active then.
	 */
	public void eventFired(final ModelEvent event) {
		EclipseHelper.syncInDisplayThread(new Runnable() {
			public void run() {
				if (isActive()) {
					modelChange(event);
				}
			}
		});
	}

	/**
	 * Handles a model event in the display thread: the figure follows the model.
	 */
	protected void modelChange(ModelEvent event) {
		refreshVisuals();
	}
}
