/*
 * Static lookups from a language element to the handle or operation kept for it. They use the
 * activator's manager and, unless a factory is passed in, the first factory that understands the
 * element.
 */
package com.normelin.uml.model;

import com.normelin.uml.FeatureActivator;

public final class LanguageHelper {
	private LanguageHelper() {
	}

	@SuppressWarnings("rawtypes")
	public static IClassifierHandle getHandleForClassifier(Object languageElement) {
		ILanguageElementFactory factory = FeatureActivator.manager().getFactory(languageElement);

		return getHandleForClassifier(languageElement, factory);
	}

	/**
	 * Returns the registered handle for the element's identifier, first giving it a looked-up
	 * element if it has none; otherwise returns a new handle from the factory, which this method
	 * does not register.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static IClassifierHandle getHandleForClassifier(Object languageElement, ILanguageElementFactory factory) {

		LanguageElementIdentifier identifier = factory.createIdentifier(languageElement);

		IClassifierHandle classifier = (IClassifierHandle) FeatureActivator.manager().languageElementHandlesByIdentifier().get(identifier);

		if (classifier == null) {
			classifier = (IClassifierHandle) factory.createHandle(languageElement);
		}
		else {
			if (!classifier.hasLanguageElement()) {
				classifier.setLanguageElement(identifier.lookupLanguageElement());
			}
		}

		return classifier;
	}

	/**
	 * The registered handle of the language element, or null; no handle is created.
	 */
	@SuppressWarnings("rawtypes")
	public static ILanguageElementHandle getLanguageElementHandle(Object languageElement, ILanguageElementFactory factory) {
		return FeatureActivator.manager().languageElementHandlesByIdentifier().get(factory.createIdentifier(languageElement));
	}

	/**
	 * Returns null for anything but an operation, or when the classifier has no operation with
	 * that signature; an Operation built by the factory only supplies the signature to search for.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Operation getOperation(Object languageMethod, ILanguageElementFactory factory) {
		if (factory.getLanguageElementType(languageMethod) != LanguageElementType.OPERATION) {
			return null;
		}

		IClassifierHandle classifier = getHandleForClassifier(languageMethod, factory);
		if (classifier == null)
			return null;

		Operation toSearch = factory.createOperation(classifier, languageMethod);
		Operation method = classifier.operation(toSearch.signature());
		if (method == null) {
			// no operation with a matching signature
			return null;
		}

		return method;
	}
}
