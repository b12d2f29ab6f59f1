/*
 * Reads and writes a class diagram's add-associations flag in its relationship add options; both
 * calls need the bound element to be a ClassDiagram.
 */
package com.normelin.uml.cls.model.accessor;

import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.model.Accessor;

public class AddAssociationsAccessor extends Accessor<Boolean> {

	@Override public Boolean value() {
		return ((ClassDiagram)element()).relationshipAddOptions().addAssociations();
	}
	
	public void setValue(Boolean value) {
		((ClassDiagram)element()).relationshipAddOptions().setAddAssociations(value);
	}

}
