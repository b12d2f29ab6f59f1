package com.normelin.uml.model;

/**
 * Kind of language element a handle stands for.
 */
public enum LanguageElementType {
	CLASS,
	INTERFACE,
	ENUMERATION,
	ANNOTATION,
	PACKAGE,
	COMPONENT,
	ATTRIBUTE,
	OPERATION
}
