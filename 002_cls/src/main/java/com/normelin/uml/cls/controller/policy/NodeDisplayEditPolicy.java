/*
 * Turns requests for a node's display options and connection corner into SetValueCommands on the
 * host's model. The display types carry a Boolean accessor and the corner type a Node.Corner
 * accessor. Each is cloned from the request and bound to the host model, so the command changes
 * that node. The code refuses some cases by returning null: default values on binary classifiers,
 * icon display on anything but a ClassDiagram, hosts the accessor rejects, and corner changes on
 * hosts that are not NodeEditParts.
 */
package com.normelin.uml.cls.controller.policy;

import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.controller.NodeEditPart;
import com.normelin.uml.controller.request.SetValueRequest;
import com.normelin.uml.model.Accessor;
import com.normelin.uml.model.command.SetValueCommand;
import com.normelin.uml.model.diagram.Node;
import com.normelin.uml.model.impl.Element;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

/**
 * An {@link org.eclipse.gef.EditPolicy} for nodes that contains all the actions and requests for the display properties of a classifier node.
 *
 */
public class NodeDisplayEditPolicy extends GraphicalEditPolicy
{

    /**
     * Public role key for this policy.
     */
    public final static String DISPLAY_ROLE = "DisplayEditPolicy";

    /**
     * Display and corner types are claimed here even when getCommand will return null for this
     * host. The result is a request that is understood yet has no executable command, not one
     * passed on to another policy.
     */
    @Override
    public boolean understandsRequest(Request req) {
        if (super.understandsRequest(req))
            return true;
        else if (    "com.normelin.uml.display.autosize".equals(req.getType())
                  || "com.normelin.uml.display.package_name".equals(req.getType())
                  || "com.normelin.uml.display.visibility".equals(req.getType())
                  || "com.normelin.uml.display.attr_default".equals(req.getType())
                  || "com.normelin.uml.display.oper_signature".equals(req.getType())
                  || "com.normelin.uml.display.show_icons".equals(req.getType())
                  || "com.normelin.uml.display.attributes.public".equals(req.getType())
                  || "com.normelin.uml.display.attributes.package".equals(req.getType())
                  || "com.normelin.uml.display.attributes.protected".equals(req.getType())
                  || "com.normelin.uml.display.attributes.private".equals(req.getType())
                  || "com.normelin.uml.display.attributes.all".equals(req.getType())
                  || "com.normelin.uml.display.attributes.none".equals(req.getType())
                  || "com.normelin.uml.display.operations.public".equals(req.getType())
                  || "com.normelin.uml.display.operations.package".equals(req.getType())
                  || "com.normelin.uml.display.operations.protected".equals(req.getType())
                  || "com.normelin.uml.display.operations.private".equals(req.getType())
                  || "com.normelin.uml.display.operations.all".equals(req.getType())
                  || "com.normelin.uml.display.operations.none".equals(req.getType())
                  || "com.normelin.uml.display.association.labels".equals(req.getType())
                  || "com.normelin.uml.display.association.multiplicity".equals(req.getType())
                  || "com.normelin.uml.connection.corner".equals(req.getType())
                 )
            return true;
        else
            return false;
    }

    @Override
    public Command getCommand(Request req) {
        // Every display type except the corner one ends up in a Boolean SetValueCommand, so its
        // accessor must hold Boolean values.
        if (    "com.normelin.uml.display.autosize".equals(req.getType())
                || "com.normelin.uml.display.package_name".equals(req.getType())
                || "com.normelin.uml.display.visibility".equals(req.getType())
                || "com.normelin.uml.display.attr_default".equals(req.getType())
                || "com.normelin.uml.display.oper_signature".equals(req.getType())
                || "com.normelin.uml.display.show_icons".equals(req.getType())
                || "com.normelin.uml.display.attributes.public".equals(req.getType())
                || "com.normelin.uml.display.attributes.package".equals(req.getType())
                || "com.normelin.uml.display.attributes.protected".equals(req.getType())
                || "com.normelin.uml.display.attributes.private".equals(req.getType())
                || "com.normelin.uml.display.attributes.all".equals(req.getType())
                || "com.normelin.uml.display.attributes.none".equals(req.getType())
                || "com.normelin.uml.display.operations.public".equals(req.getType())
                || "com.normelin.uml.display.operations.package".equals(req.getType())
                || "com.normelin.uml.display.operations.protected".equals(req.getType())
                || "com.normelin.uml.display.operations.private".equals(req.getType())
                || "com.normelin.uml.display.operations.all".equals(req.getType())
                || "com.normelin.uml.display.operations.none".equals(req.getType())
                || "com.normelin.uml.display.association.labels".equals(req.getType())
                || "com.normelin.uml.display.association.multiplicity".equals(req.getType())
            )
        {
        	// Only the attr_default option is blocked for binary classifiers; the other display
        	// options stay editable on them.
        	if ("com.normelin.uml.display.attr_default".equals(req.getType())
        			&& getHost().getModel() instanceof ClassifierNode)
        	{
        		if (((ClassifierNode)getHost().getModel()).model().isBinary()) {
        			// can't change binaries...
        			return null;
        		}
        	}
            // Each request of these types must be a SetValueRequest, or this cast throws
            // ClassCastException.
            SetValueRequest setValueRequest = (SetValueRequest) req;
            @SuppressWarnings("unchecked")
			Accessor<Boolean> accessor = (Accessor<Boolean>) setValueRequest.accessor().clone();
            // The host model is cast to Element, so a host whose model is not an Element makes
            // this line throw.
            accessor.setElement((Element) getHost().getModel());
            // No command for a host the accessor refuses; icons are shown or not for the diagram.
            if (accessor.element() == null || "com.normelin.uml.display.show_icons".equals(req.getType())
                    && !(accessor.element() instanceof ClassDiagram))
                return null;
            return new SetValueCommand(setValueRequest.label(), accessor);
        } else if ("com.normelin.uml.connection.corner".equals(req.getType())) {
            // Corner changes apply only to NodeEditPart hosts; any other host gets no command.
            if (!(getHost() instanceof NodeEditPart))
                return null;
            SetValueRequest setValueRequest = (SetValueRequest) req;
            @SuppressWarnings("unchecked")
			Accessor<Node.Corner> accessor = (Accessor<Node.Corner>) setValueRequest.accessor().clone();
            accessor.setElement((Element) getHost().getModel());
            return new SetValueCommand(setValueRequest.label(), accessor);
        }
        // Any other request type, including types understood only by the superclass, yields no
        // command from this policy.
        return null;
    }
}
