package com.normelin.uml.model;

import com.normelin.uml.model.diagram.IDisplayOptions;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Support for one source language, contributed through the languageElementFactories extension
 * point: it understands the language's elements and makes identifiers, handles, features and
 * presenters for them.
 */
public interface ILanguageElementFactory {

	/**
	 * Called once by the HandleManager that loaded the factory.
	 */
	void setManager(HandleManager manager);

	/**
	 * The language name, e.g. "java"; stored in diagram files to find the factory again.
	 */
	String type();

	/**
	 * True when the object is a language element (or something that holds language elements, such
	 * as a selection item) of this language.
	 */
	boolean understands(Object object);

	LanguageElementType getLanguageElementType(Object languageElement);

	/**
	 * Builds the identifier of a language element, or of a persisted node of a diagram file.
	 */
	LanguageElementIdentifier createIdentifier(Object languageElementOrPersisted);

	/**
	 * Builds a new handle for a language element, or an unbound one for a persisted node of a
	 * diagram file. The handle is not registered with the manager.
	 */
	ILanguageElementHandle createHandle(Object languageElementOrPersisted);

	Operation createOperation(IClassifierHandle classifier, Object languageMethod);

	ILabelPresenter createPresenter(ILabelPresenter.Type type, IDisplayOptions options);

	/**
	 * The elements that stand for the given object on a diagram, e.g. the types of a compilation
	 * unit or package.
	 */
	Collection<Object> decompose(Object object);

	SelectionDialog getLanguageElementSelectionDialog(Shell shell);

	/**
	 * Finds the language element of an identifier read from a diagram file; null when not found.
	 */
	Object lookupLanguageElement(LanguageElementIdentifier identifier);

	/**
	 * Finds the language element of an identifier as it is now in the workspace; null when it is
	 * gone.
	 */
	Object findLanguageElement(LanguageElementIdentifier identifier);
}
