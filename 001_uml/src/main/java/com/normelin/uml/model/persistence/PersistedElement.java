package com.normelin.uml.model.persistence;

import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.IElement;
import com.normelin.uml.model.event.EventListener;
import com.normelin.uml.model.event.ModelEvent;

/**
 * Base of the persisted (XStream) diagram elements. Attached to a live element, it listens to it:
 * each event is offered to update, and when that takes a change over, the diagram handle becomes
 * dirty so the change is saved. The attachment is transient.
 *
 * @param <E> type of the element it is attached to
 */
public class PersistedElement<E> implements IPersistedElement, EventListener {

	private transient E element;
	private transient DiagramHandle<?> diagramHandle;

	/**
	 * The attached element, or null.
	 */
	public E element() {
		return element;
	}

	public boolean isAttached() {
		return element != null;
	}

	/**
	 * Attaches to the element, replacing an earlier one, and listens to it when it is a model
	 * element.
	 */
	public void attachToElement(E element) {
		if (this.element != null) {
			disconnectFromElement();
		}
		this.element = element;
		if (element instanceof IElement) {
			((IElement) element).addListener(this);
		}
	}

	public void disconnectFromElement() {
		if (element instanceof IElement) {
			((IElement) element).removeListener(this);
		}
		element = null;
		diagramHandle = null;
	}

	public DiagramHandle<?> diagramHandle() {
		return diagramHandle;
	}

	public void setDiagramHandle(DiagramHandle<?> diagramHandle) {
		this.diagramHandle = diagramHandle;
	}

	public void eventFired(ModelEvent event) {
		if (update(event) && diagramHandle != null) {
			diagramHandle.setDirty();
		}
	}

	/**
	 * Takes over a change of the attached element into the persisted values; true when something
	 * changed. Elements that store none of the element's values keep this default, which takes
	 * nothing over.
	 */
	protected boolean update(ModelEvent event) {
		return false;
	}
}
