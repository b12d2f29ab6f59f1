/*
 * Sets a node's corner value to one fixed Node.Corner through the accessor, with one action per
 * corner told apart by its id. Its check mark follows the current value, and its command is built
 * only when every selected edit part is a NodeEditPart.
 */
package com.normelin.uml.cls.controller.action;

import com.normelin.uml.controller.NodeEditPart;
import com.normelin.uml.controller.action.SetValueAction;
import com.normelin.uml.model.Accessor;
import com.normelin.uml.model.diagram.Node;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPart;

public class SetCornerAction extends SetValueAction<Node.Corner> {

    private final Node.Corner corner;

    public SetCornerAction(
            IWorkbenchPart part, String text, String toolTipText,
            Accessor<Node.Corner> accessor, Node.Corner corner) {
        // Using corner.toString() as the id gives each corner action a distinct id.
        super(part, corner.toString(), text, toolTipText, accessor);
        this.corner = corner;
    }


    @Override
    protected Node.Corner newValue() {
        return corner;
    }


    @Override
    protected boolean calculateEnabled() {
        boolean result = super.calculateEnabled();
        // With no element the accessor has no value to compare, so the checked state is left as it
        // was.
        if (accessor().element() != null) {
            setChecked(accessor().value() == corner);
        }
        return result;
    }


    @Override
    protected Request createRequest() {
        Request request = super.createRequest();
        request.setType("com.normelin.uml.connection.corner");
        return request;
    }


    @Override
    protected Command createCommand(Request request, List<EditPart> editParts) {
        // Only applies if all selected edit parts are nodes
        for (EditPart editPart : editParts) {
            if (!(editPart instanceof NodeEditPart)) {
                return null;
            }
        }
        return super.createCommand(request, editParts);
    }
}
