package com.normelin.uml.model;

/**
 * The attributes of a classifier handle; its events carry the attribute name "attributes".
 */
public class AttributeList extends FeatureList<Attribute> {

	public AttributeList(IElement parent) {
		super(parent, "attributes");
	}
}
