package com.normelin.uml.controller.action;

import com.normelin.uml.UMLException;
import com.normelin.uml.util.EclipseHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * An action that is also the delegate of an object contribution: as an editor action it works
 * on its editor; as a delegate on the selection of the part its menu belongs to (the diagram
 * editor or the outline for edit parts; a navigator for files, whose editor it opens first).
 */
public abstract class ObjectActionDelegate extends WorkbenchPartAction implements IObjectActionDelegate {

	private IStructuredSelection selection = StructuredSelection.EMPTY;
	private IAction delegatingAction;

	/**
	 * For object contributions: the part is set by the workbench.
	 */
	public ObjectActionDelegate() {
		super(null);
	}

	public ObjectActionDelegate(IWorkbenchPart part) {
		super(part);
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		delegatingAction = action;
		setWorkbenchPart(targetPart);
		action.setEnabled(isEnabled());
	}

	public void selectionChanged(IAction action, ISelection selection) {
		delegatingAction = action;
		this.selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
		action.setEnabled(isEnabled());
	}

	/**
	 * A selected file is opened in its editor, which the action then works on.
	 */
	public void run(IAction action) {
		delegatingAction = action;
		IFile file = selection.size() == 1 ? EclipseHelper.getAdapter(selection.getFirstElement(), IFile.class) : null;
		if (file != null && !isEditorOf(file)) {
			try {
				setWorkbenchPart(IDE.openEditor(getWorkbenchPart().getSite().getPage(), file));
			} catch (PartInitException e) {
				throw new UMLException("Cannot open " + file.getFullPath(), e);
			}
		}
		run();
	}

	private boolean isEditorOf(IFile file) {
		return getWorkbenchPart() instanceof IEditorPart
				&& ((IEditorPart) getWorkbenchPart()).getEditorInput() instanceof IFileEditorInput
				&& file.equals(((IFileEditorInput) ((IEditorPart) getWorkbenchPart()).getEditorInput()).getFile());
	}

	/**
	 * The selection passed to the delegate; empty for an editor action.
	 */
	protected IStructuredSelection selection() {
		return selection;
	}

	/**
	 * The label of the contributed action (without mnemonic), or this action's text.
	 */
	protected String label() {
		String text = delegatingAction != null ? delegatingAction.getText() : getText();
		return text == null ? getId() : text.replace("&", "");
	}

	/**
	 * The command stack of the part, or else of the active editor (the outline has none).
	 */
	@Override
	protected CommandStack getCommandStack() {
		CommandStack commandStack = EclipseHelper.getAdapter(getWorkbenchPart(), CommandStack.class);
		if (commandStack == null) {
			commandStack = EclipseHelper.getAdapter(getWorkbenchPart().getSite().getPage().getActiveEditor(), CommandStack.class);
		}
		return commandStack;
	}
}
