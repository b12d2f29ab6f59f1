package com.normelin.uml.model;

/**
 * The operations of a classifier handle; its events carry the attribute name "operations".
 */
public class OperationList extends FeatureList<Operation> {

	public OperationList(IElement parent) {
		super(parent, "operations");
	}
}
