package com.normelin.uml.model;

import com.normelin.uml.model.event.EventListener;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

/**
 * Language-neutral handle of a code element (a Java type, package, ...) shown on diagrams. It
 * outlives the language element itself: the element may be unbound (not loaded yet, or gone) and
 * bound again later.
 */
public interface ILanguageElementHandle extends IElement {

	LanguageElementIdentifier identifier();

	/**
	 * Gives the handle a new identifier (identifiers are immutable values) and rekeys it in the
	 * manager's identifier map.
	 */
	void setIdentifier(String projectName, String qualifiedName, IPath path);

	ILanguageElementFactory factory();

	/**
	 * The diagrams showing this handle; live and modifiable (DiagramHandle adds and removes
	 * itself).
	 */
	Set<DiagramHandle<?>> diagrams();

	LanguageElementType getType();

	/**
	 * The bound language element, or null.
	 */
	Object languageElement();

	boolean hasLanguageElement();

	/**
	 * Binds the handle to the element and reloads what it derives from it (features, relationship
	 * candidates), notifying the listeners.
	 */
	void setLanguageElement(Object languageElement);

	/**
	 * True when the element is the one this handle stands for (same kind and identity).
	 */
	boolean isMatchingElement(Object languageElement);

	/**
	 * Looks the element up again by identifier and reloads from it.
	 */
	void refreshLanguageElement();

	/**
	 * True for elements without source (from a library).
	 */
	boolean isBinary();

	/**
	 * The listeners registered with addListener (IElement); read-only.
	 */
	Collection<EventListener> listeners();
}
