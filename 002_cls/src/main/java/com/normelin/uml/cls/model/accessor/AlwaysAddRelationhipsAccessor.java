/*
 * Reads and writes a class diagram's always-add-relationships flag in its relationship add
 * options; both calls need the bound element to be a ClassDiagram.
 */
package com.normelin.uml.cls.model.accessor;

import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.model.Accessor;

public class AlwaysAddRelationhipsAccessor extends Accessor<Boolean> {
	
	@Override public Boolean value() {
		return ((ClassDiagram)element()).relationshipAddOptions().alwaysAddRelationships();
	}
	
	public void setValue(Boolean value) {
		((ClassDiagram)element()).relationshipAddOptions().setAlwaysAddRelationships(value);
	}

}
