package com.normelin.uml.controller.action;

import com.normelin.uml.UMLException;
import com.normelin.uml.controller.request.LabeledGroupRequest;
import com.normelin.uml.controller.request.LabeledRequest;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action on the selected edit parts: sends them the request of {@link #createRequest()} and
 * executes the commands they return as one command. Enabled when the number of selected edit
 * parts is within its bounds and the command can be executed.
 */
public abstract class CommandAction extends SelectionAction implements IEditPartAction {

	private final int minSelection;
	private final int maxSelection;

	/**
	 * @throws UMLException if the selection bounds are negative or crossed
	 */
	public CommandAction(IWorkbenchPart part, String id, String text, String toolTipText, ImageDescriptor image,
			int minSelection, int maxSelection) throws UMLException {
		super(part);
		if (minSelection < 0 || maxSelection < minSelection) {
			throw new UMLException("Invalid selection bounds " + minSelection + ".." + maxSelection + " of " + id);
		}
		this.minSelection = minSelection;
		this.maxSelection = maxSelection;
		setId(id);
		setText(text);
		setToolTipText(toolTipText);
		setImageDescriptor(image);
	}

	/**
	 * The request sent to each selected edit part.
	 */
	protected abstract Request createRequest();

	/**
	 * The selected objects that are edit parts, in selection order.
	 */
	protected List<EditPart> selectedEditParts() {
		List<EditPart> editParts = new ArrayList<EditPart>();
		for (Object selected : getSelectedObjects()) {
			if (selected instanceof EditPart) {
				editParts.add((EditPart) selected);
			}
		}
		return editParts;
	}

	/**
	 * The commands of the edit parts for the request, as one command labelled with the request's
	 * label; null if no edit part returns one. A group request without edit parts gets the given
	 * ones. The list is read by index, as an edit policy may remove edit parts it has handled
	 * together with the current one from the request's list.
	 */
	protected Command createCommand(Request request, List<EditPart> editParts) {
		if (request instanceof GroupRequest && ((GroupRequest) request).getEditParts() == null) {
			((GroupRequest) request).setEditParts(editParts);
		}
		CompoundCommand command = new CompoundCommand(label(request));
		for (int i = 0; i < editParts.size(); i++) {
			command.add(editParts.get(i).getCommand(request));
		}
		return command.isEmpty() ? null : command.unwrap();
	}

	private String label(Request request) {
		if (request instanceof LabeledRequest) {
			return ((LabeledRequest) request).label();
		} else if (request instanceof LabeledGroupRequest) {
			return ((LabeledGroupRequest) request).label();
		}
		return getText();
	}

	private boolean isSelectionCount(int count) {
		return count >= minSelection && count <= maxSelection;
	}

	@Override
	protected boolean calculateEnabled() {
		List<EditPart> editParts = selectedEditParts();
		if (!isSelectionCount(editParts.size())) {
			return false;
		}
		Command command = createCommand(createRequest(), editParts);
		return command != null && command.canExecute();
	}

	/**
	 * Available for edit parts within the selection bounds that make an executable command.
	 */
	public boolean isAvailableFor(List<EditPart> editParts) {
		if (!isSelectionCount(editParts.size())) {
			return false;
		}
		Command command = createCommand(createRequest(), new ArrayList<EditPart>(editParts));
		return command != null && command.canExecute();
	}

	/**
	 * True if the edit parts make an executable command for the group request (which gets the
	 * edit parts); false for no edit parts.
	 */
	public static boolean isAvailableFor(GroupRequest request, List<EditPart> editParts) {
		if (editParts.isEmpty()) {
			return false;
		}
		request.setEditParts(new ArrayList<EditPart>(editParts));
		CompoundCommand command = new CompoundCommand();
		for (EditPart editPart : editParts) {
			command.add(editPart.getCommand(request));
		}
		return !command.isEmpty() && command.canExecute();
	}

	@Override
	public void run() {
		execute(createCommand(createRequest(), selectedEditParts()));
	}
}
