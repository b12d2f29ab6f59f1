package com.normelin.uml.model;

import com.normelin.uml.model.impl.Element;

/**
 * Parameter of an operation: name and type name as written in the code.
 */
public class Parameter extends Element {

	private final String name;
	private final String typeName;

	public Parameter(String name, String typeName) {
		this.name = name;
		this.typeName = typeName;
	}

	public String name() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	@Override
	public String toString() {
		return name + ": " + typeName;
	}
}
