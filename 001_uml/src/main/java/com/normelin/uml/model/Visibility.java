package com.normelin.uml.model;

/**
 * Visibility of a feature or classifier, with its UML marker.
 */
public enum Visibility {

	PUBLIC("+"),
	PROTECTED("#"),
	PACKAGE("~"),
	PRIVATE("-");

	private final String symbol;

	private Visibility(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * The UML marker shown in front of a feature: + # ~ -.
	 */
	public String symbol() {
		return symbol;
	}
}
