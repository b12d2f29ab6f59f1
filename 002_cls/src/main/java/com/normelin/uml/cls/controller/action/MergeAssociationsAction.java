/*
 * Merges associations by sending a LabeledGroupRequest of type ID that also carries the selected
 * edit parts, which ConnectionEditPolicy uses to combine two opposite associations into one.
 */
package com.normelin.uml.cls.controller.action;

import com.normelin.uml.UMLException;
import com.normelin.uml.controller.action.CommandAction;
import com.normelin.uml.controller.request.LabeledGroupRequest;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPart;

public class MergeAssociationsAction extends CommandAction {

    public static final String ID = "com.normelin.uml.relationship.merge";

    public MergeAssociationsAction(IWorkbenchPart part) throws UMLException {
        // The bounds 1 and 2 match the one or two edit parts that getMergeAssociationsCommand
        // accepts; with one, it looks up the opposite association itself.
        super(part, ID, "Merge", "Merge Associations", null, 1, 2);
    }


    @Override
    protected Request createRequest() {
        return new LabeledGroupRequest(ID, getToolTipText(), null);
    }


    // The policy needs the selected edit parts, so they are handed over with the request.
    @Override
    protected Command createCommand(Request request, List<EditPart> editParts) {
        ((LabeledGroupRequest)request).setEditParts(editParts);
        return super.createCommand(request, editParts);
    }
}
