/*
 * Action that lets the user pick a language element from a factory-supplied selection dialog, then
 * asks the diagram edit part for a command that creates it at the current mouse position.
 */
package com.normelin.uml.controller.action;

import com.normelin.uml.controller.DiagramEditPart;
import com.normelin.uml.controller.request.DefaultCreationFactory;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.util.ImageHelper;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.SelectionDialog;

public class AddClassifierFromDialogAction extends WorkbenchPartAction implements IEditPartAction {

	public static final String ID = "com.normelin.uml.classifier.add.fromworkspace";

	private final ILanguageElementFactory factory;

	public AddClassifierFromDialogAction(IWorkbenchPart part, String id, String text, ILanguageElementFactory factory) {

		super(part);
		setId(id);
		// The leading ampersand marks the first character as the menu mnemonic.
		setText("&" + text);
		setToolTipText("Add " + text);
		setImageDescriptor(ImageHelper.DSC_CLASS);
		this.factory = factory;
	}

	@Override
	protected boolean calculateEnabled() {
		return true;
	}

	@Override
	public void run() {
		SelectionDialog dialog = factory.getLanguageElementSelectionDialog(getWorkbenchPart().getSite().getShell());
		dialog.setTitle(getToolTipText());
		dialog.open();
		Object[] objects = dialog.getResult();
		// A null result means the dialog was cancelled; when several objects come back, only the
		// first is used.
		if (objects == null) {
			return;
		}
		Point location = ((DiagramEditor) getWorkbenchPart()).mouseLocation();
		CreateRequest request = new CreateRequest();
		// The creation factory is always tagged with ID, whatever id this instance was registered
		// under.
		request.setFactory(new DefaultCreationFactory(objects[0], ID));
		request.setLocation(location);
		DiagramEditPart diagramEditPart = ((DiagramEditor) getWorkbenchPart()).diagramEditPart();
		// WorkbenchPartAction executes through the editor's command stack, so the creation can be
		// undone.
		execute(diagramEditPart.getCommand(request));
	}

	public boolean isAvailableFor(List<EditPart> editParts) {
		return true;
	}
}
