/*
 * Splits an association by sending a LabeledRequest of type ID labelled with the tooltip, passing
 * bounds 1 and 1 to CommandAction; ConnectionEditPolicy on the host association builds the split
 * command.
 */
package com.normelin.uml.cls.controller.action;

import com.normelin.uml.UMLException;
import com.normelin.uml.controller.action.CommandAction;
import com.normelin.uml.controller.request.LabeledRequest;

import org.eclipse.gef.Request;
import org.eclipse.ui.IWorkbenchPart;

public class SplitAssociationAction extends CommandAction {

    public static final String ID = "com.normelin.uml.association.split";

    public SplitAssociationAction(IWorkbenchPart part) throws UMLException {
        super(part, ID, "Split", "Split Association", null, 1, 1);
    }


    @Override
    protected Request createRequest() {
        return new LabeledRequest(ID, getToolTipText());
    }
}
