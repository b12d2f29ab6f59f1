/*
 * Reads and writes a class diagram's add-nesting-relationships flag in its relationship add
 * options; both calls need the bound element to be a ClassDiagram.
 */
package com.normelin.uml.cls.model.accessor;

import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.model.Accessor;

public class AddNestingAccessor extends Accessor<Boolean> {
	
	@Override public Boolean value() {
		return ((ClassDiagram)element()).relationshipAddOptions().addNestingRelationships();
	}
	
	public void setValue(Boolean value) {
		((ClassDiagram)element()).relationshipAddOptions().setAddNestingRelationships(value);
	}

}
