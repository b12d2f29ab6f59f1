package com.normelin.uml.cls.controller.outline;

import com.normelin.uml.cls.editor.ClassDiagramOutlinePage;
import com.normelin.uml.model.IElement;
import com.normelin.uml.model.event.EventListener;
import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.util.EclipseHelper;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.gef.editparts.AbstractTreeEditPart;

/**
 * Base of the tree edit parts of the class diagram outline: follows the events of its model
 * element and, as a listener of the diagram's edit part of the same model, that part's life and
 * selection.
 */
public abstract class BaseTreeEditPart extends AbstractTreeEditPart implements EventListener, EditPartListener {

	private final ClassDiagramOutlinePage outlinePage;

	public BaseTreeEditPart(Object model, ClassDiagramOutlinePage outlinePage) {
		super(model);
		this.outlinePage = outlinePage;
	}

	protected ClassDiagramOutlinePage outlinePage() {
		return outlinePage;
	}

	@Override
	public void activate() {
		if (isActive()) {
			return;
		}
		super.activate();
		if (getModel() instanceof IElement) {
			((IElement) getModel()).addListener(this);
		}
	}

	@Override
	public void deactivate() {
		if (!isActive()) {
			return;
		}
		if (getModel() instanceof IElement) {
			((IElement) getModel()).removeListener(this);
		}
		super.deactivate();
	}

	/**
	 * Model events may come from any thread; they are handled in the display thread.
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
	 * Text and image again; an element added or removed also changes the children.
	 */
	public void modelChange(ModelEvent event) {
		refreshVisuals();
		if (event.getType() != ModelEvent.Type.CHANGE) {
			refreshChildren();
		}
	}

	/**
	 * The diagram's edit part was activated: its model may have changed in between.
	 */
	public void partActivated(EditPart editPart) {
		if (isActive()) {
			refreshVisuals();
		}
	}

	/**
	 * The diagram's edit part went (its node left the diagram): the parent drops this part.
	 */
	public void partDeactivated(EditPart editPart) {
		if (isActive() && getParent() != null) {
			getParent().refresh();
		}
	}

	public void childAdded(EditPart child, int index) {
		if (isActive()) {
			refreshChildren();
		}
	}

	public void removingChild(EditPart child, int index) {
		if (isActive()) {
			refreshVisuals();
		}
	}

	/**
	 * A node selected in the diagram is shown in the tree.
	 */
	public void selectedStateChanged(EditPart editPart) {
		if (isActive() && editPart.getSelected() != EditPart.SELECTED_NONE && getViewer() != null) {
			getViewer().reveal(this);
		}
	}
}
