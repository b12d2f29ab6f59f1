package com.normelin.uml.controller;

import com.normelin.uml.editor.DiagramEditor;

/**
 * An edit part made by an edit part factory of a diagram editor: the factory sets its model and
 * its editor before handing it to the viewer.
 */
public interface IElementEditPart extends IController {

	public void setModel(Object model);

	public void setEditor(DiagramEditor editor);

	public DiagramEditor editor();
}
