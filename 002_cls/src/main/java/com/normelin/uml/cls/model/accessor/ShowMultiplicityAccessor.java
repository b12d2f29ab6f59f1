/*
 * Reads and writes the show-multiplicity flag of association display options. The bound element
 * must be an AssociationDisplayOptions.Provider, and both methods fetch the options from it on
 * each call.
 */
package com.normelin.uml.cls.model.accessor;

import com.normelin.uml.cls.model.AssociationDisplayOptions;
import com.normelin.uml.model.Accessor;

public class ShowMultiplicityAccessor extends Accessor<Boolean> {
	
	@Override public Boolean value() {
		AssociationDisplayOptions displayOptions = ((AssociationDisplayOptions.Provider)element()).associationDisplayOptions();
		return displayOptions.showMultiplicity();
	}
	
	public void setValue(Boolean value) {
		AssociationDisplayOptions displayOptions = ((AssociationDisplayOptions.Provider)element()).associationDisplayOptions();
		displayOptions.setShowMultiplicity(value);
	}

}
