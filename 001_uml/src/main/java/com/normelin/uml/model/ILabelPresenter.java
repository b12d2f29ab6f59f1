package com.normelin.uml.model;

import org.eclipse.swt.graphics.Image;

/**
 * Gives the text and image shown for a model element or a language element handle.
 */
public interface ILabelPresenter {

	/**
	 * What the presenter shows: the element's name, or the message (operation signature) of a
	 * sequence diagram.
	 */
	enum Type {
		NAME,
		MESSAGE
	}

	String getText(IElement element);

	Image getImage(IElement element);
}
