/*
 * Reads and writes a class diagram's show-icons flag.
 */
package com.normelin.uml.cls.model.accessor;

import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.model.Accessor;

public final class ShowIconsAccessor extends Accessor<Boolean> {
	
	/**
	 * Any element other than a ClassDiagram, or null, reads as false. setValue makes no such check
	 * and needs a ClassDiagram.
	 */
	@Override public Boolean value() {
		if (!(element() instanceof ClassDiagram))
			return false;
		ClassDiagram diagram = (ClassDiagram)element();
		return diagram.showIcons();
	}
	
	public void setValue(Boolean value) {
		ClassDiagram diagram = (ClassDiagram)element();
		diagram.setShowIcons(value);
	}

}
