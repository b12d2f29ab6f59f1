package com.normelin.uml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation (method or constructor) of a classifier. Two operations are equal when their
 * signatures are, so an operation built afresh from the code finds its counterpart in a list.
 */
public class Operation extends Feature {

	private final List<Parameter> parameters = new ArrayList<Parameter>();
	private boolean isConstructor;

	public Operation(ILanguageElementFactory factory) {
		super(factory);
	}

	/**
	 * The parameters in declaration order; the list is live.
	 */
	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters.clear();
		this.parameters.addAll(parameters);
		firePropertyChange("parameters", null, this.parameters);
	}

	public boolean isConstructor() {
		return isConstructor;
	}

	public void setConstructor(boolean isConstructor) {
		boolean oldConstructor = this.isConstructor;
		this.isConstructor = isConstructor;
		firePropertyChange("constructor", oldConstructor, isConstructor);
	}

	/**
	 * Name and parameter types, e.g. "put(Object, Object)": what identifies the operation in its
	 * classifier.
	 */
	public String signature() {
		return getSignature(false);
	}

	/**
	 * Without details: "name(Type1, Type2)". With details, in UML notation with parameter names
	 * and the return type (none for constructors and void): "name(p1: Type1, p2: Type2): Return".
	 */
	public String getSignature(boolean details) {
		StringBuilder builder = new StringBuilder();
		builder.append(name()).append('(');
		for (int i = 0; i < parameters.size(); i++) {
			if (i > 0) {
				builder.append(", ");
			}
			Parameter parameter = parameters.get(i);
			if (details && parameter.name() != null) {
				builder.append(parameter.name()).append(": ");
			}
			builder.append(parameter.getTypeName());
		}
		builder.append(')');
		if (details && !isConstructor && typeName() != null && !"void".equals(typeName())) {
			builder.append(": ").append(typeName());
		}
		return builder.toString();
	}

	@Override
	public String key() {
		return signature();
	}

	@Override
	public void assign(Feature feature) {
		super.assign(feature);
		if (feature instanceof Operation) {
			Operation operation = (Operation) feature;
			setConstructor(operation.isConstructor());
			setParameters(new ArrayList<Parameter>(operation.getParameters()));
		}
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Operation)) {
			return false;
		}
		Operation operation = (Operation) other;
		return isConstructor == operation.isConstructor && signature().equals(operation.signature());
	}

	/**
	 * Only the parameter count, so a rename does not change the hash code of an operation held in
	 * a hashed collection.
	 */
	@Override
	public int hashCode() {
		return parameters.size() * 2 + (isConstructor ? 1 : 0);
	}

	/**
	 * Constructors first, then by name ignoring case, then by signature.
	 */
	public static class Comparator implements java.util.Comparator<Operation> {

		public int compare(Operation operation1, Operation operation2) {
			if (operation1.isConstructor() != operation2.isConstructor()) {
				return operation1.isConstructor() ? -1 : 1;
			}
			int result = Feature.Comparator.compareNames(operation1.name(), operation2.name());
			return result != 0 ? result : operation1.signature().compareTo(operation2.signature());
		}
	}
}
