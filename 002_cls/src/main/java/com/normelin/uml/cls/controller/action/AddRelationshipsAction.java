/*
 * Adds relationships through a command action whose id doubles as the request type. Whichever ID
 * constant is passed as id comes back from getId() in createRequest, so the edit policies see it
 * as the type of a LabeledGroupRequest labelled with the tooltip text.
 */
package com.normelin.uml.cls.controller.action;

import com.normelin.uml.UMLException;
import com.normelin.uml.controller.action.CommandAction;
import com.normelin.uml.controller.request.LabeledGroupRequest;

import org.eclipse.gef.Request;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;

public class AddRelationshipsAction extends CommandAction {

    public static final String ID_RELATIONSHIP = "com.normelin.uml.relationship.relationship";
    public static final String ID_GENERALIZATION = "com.normelin.uml.relationship.generalization";
    public static final String ID_REALIZATION = "com.normelin.uml.relationship.realization";
    public static final String ID_ASSOCIATION = "com.normelin.uml.relationship.association";
    public static final String ID_DEPENDENCY = "com.normelin.uml.relationship.dependency";
    public static final String ID_NESTING = "com.normelin.uml.relationship.nesting";

    public AddRelationshipsAction(
            IWorkbenchPart part, String id, String text, String toolTipText, ImageDescriptor imageDescriptor)
                    throws UMLException {
        // Passes the bounds 1 and Integer.MAX_VALUE to CommandAction, leaving the upper one open.
        super(part, id, text, toolTipText, imageDescriptor, 1, Integer.MAX_VALUE);
    }

    @Override
    protected Request createRequest() {
        return new LabeledGroupRequest(getId(), getToolTipText(), null);
    }
}
