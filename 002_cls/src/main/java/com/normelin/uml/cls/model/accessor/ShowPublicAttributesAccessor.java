/*
 * Reads and writes the showPublic flag of the attribute display filter supplied by
 * AttributeDisplayAccessor.
 */
package com.normelin.uml.cls.model.accessor;

public class ShowPublicAttributesAccessor extends AttributeDisplayAccessor {
	
	@Override public Boolean value() {
		return filter().showPublic();
	}
	
	public void setValue(Boolean value) {
		filter().setShowPublic(value);
	}

}
