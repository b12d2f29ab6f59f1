package com.normelin.uml.controller.action;

import java.util.List;

import org.eclipse.gef.EditPart;

/**
 * An action that tells whether it applies to a group of edit parts; context menus show it only
 * for selections it accepts.
 */
public interface IEditPartAction {

	public boolean isAvailableFor(List<EditPart> editParts);
}
