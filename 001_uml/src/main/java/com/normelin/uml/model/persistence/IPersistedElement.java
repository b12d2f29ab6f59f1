package com.normelin.uml.model.persistence;

import com.normelin.uml.model.DiagramHandle;

/**
 * An element of a persisted diagram that can be attached to the live element it stands for (a
 * language element handle, an attribute, ...) so that it follows its changes while the diagram
 * is closed.
 */
public interface IPersistedElement {

	boolean isAttached();

	/**
	 * The handle of the diagram file this element belongs to; it is made dirty when the element
	 * takes over a change.
	 */
	void setDiagramHandle(DiagramHandle<?> diagramHandle);

	/**
	 * Stops following the attached element and forgets it and the diagram handle.
	 */
	void disconnectFromElement();
}
