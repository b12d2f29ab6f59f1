/*
 * Builds the commands for deleting, merging and splitting class-diagram associations on a
 * connection edit part. getCommand sends merge and split requests to their own builders and
 * everything else to the superclass, which routes delete requests to getDeleteCommand. Merging
 * joins an association with its opposite: the second is removed, its end data is moved onto the
 * first, and the first loses its bendpoints. Splitting does the reverse, leaving one end's
 * attribute on the host association and moving the other into a new association.
 */
package com.normelin.uml.cls.controller.policy;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.controller.AssociationEditPart;
import com.normelin.uml.cls.controller.action.MergeAssociationsAction;
import com.normelin.uml.cls.controller.action.SplitAssociationAction;
import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.command.AddAssociationCommand;
import com.normelin.uml.cls.model.command.ChangeAssociationEndCommand;
import com.normelin.uml.cls.model.command.DeleteBendpointCommand;
import com.normelin.uml.controller.request.LabeledGroupRequest;
import com.normelin.uml.controller.request.LabeledRequest;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.command.RemoveConnectionCommand;
import com.normelin.uml.model.diagram.Connection;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;

public class ConnectionEditPolicy extends org.eclipse.gef.editpolicies.ConnectionEditPolicy {

    private static final Logger LOG = FeatureActivator.logger(ConnectionEditPolicy.class);


    /**
     * Merge, split and delete types are accepted here so that requests of these types reach
     * getCommand.
     */
    public boolean understandsRequest(Request request) {
        if (super.understandsRequest(request)) {
            return true;
        }
        if (MergeAssociationsAction.ID.equals(request.getType()) ||
                SplitAssociationAction.ID.equals(request.getType()) ||
                REQ_DELETE.equals(request.getType())
                ) {
            return true;
        }
        return false;
    }

    public Command getCommand(Request request) {
        if (MergeAssociationsAction.ID.equals(request.getType())) {
            return getMergeAssociationsCommand((LabeledGroupRequest) request);
        } else if (SplitAssociationAction.ID.equals(request.getType())) {
            return getSplitAssociationCommand((LabeledRequest) request);
        }
        return super.getCommand(request);
    }


    @Override
    protected Command getDeleteCommand(GroupRequest request) {
        // Removes only the host's connection; deleted with one of its nodes, it goes with the node.
        org.eclipse.gef.ConnectionEditPart host = (org.eclipse.gef.ConnectionEditPart) getHost();
        if (request.getEditParts().contains(host.getSource()) || request.getEditParts().contains(host.getTarget())) {
            return null;
        }
        return new RemoveConnectionCommand((Connection) getHost().getModel());
    }


    protected Command getMergeAssociationsCommand(LabeledGroupRequest request) {
        LOG.finest("request.editParts().size()=" + request.editParts().size());

        // Only one or two parts are accepted; any other count, such as an empty selection, gives
        // no command.
        if (request.editParts().size() < 1 || request.editParts().size() > 2) {
            return null;
        }

        // Every selected part must model an Association, and below the parts must also be
        // AssociationEditParts; any mismatch yields null.
        for (Iterator<EditPart> i = request.editParts().iterator(); i.hasNext(); ) {
            if (!(i.next().getModel() instanceof Association)) {
                return null;
            }
        }

        EditPart editPart1 = request.editParts().get(0);
        if (!(editPart1 instanceof AssociationEditPart)) {
            return null;
        }
        Association association1 = (Association) editPart1.getModel();

        Association association2 = null;
        if (request.editParts().size() == 2) {
            EditPart editPart2 = request.editParts().get(1);
            if (!(editPart2 instanceof AssociationEditPart)) {
                return null;
            }
            association2 = (Association) editPart2.getModel();
        } else {
            // Only one association given: look for exactly one association running the opposite way.
            ClassifierNode node1 = association1.targetEnd().node();
            // Candidates come from node1's association factory and must end at association1's
            // source node; a second candidate makes the match ambiguous, so no command is built,
            // and finding none also gives null.
            for (Association association : (Set<Association>) (Set) node1.factory(RelationshipType.ASSOCIATION)
                    .relationships()) {
                if (
                        association != association1 &&
                        association.targetEnd().node() == association1.sourceEnd().node()
                        ) {
                    if (association2 != null) {
                        return null;
                    }
                    association2 = association;
                }
            }
            if (association2 == null) {
                return null;
            }
        }

        // Both paths, two selected or one found, must pass complements before any command is
        // built.
        if (!association1.complements(association2)) {
            return null;
        }

        if (request.editParts().size() == 2) {
            // The second edit part is removed from the request's edit part list, leaving only the
            // first.
            EditPart removed = request.editParts().remove(1);
            LOG.finest("removed " + removed);
        }

        // The end holding an attribute node is taken, falling back to the target end when the
        // source end has none; association2's end is picked the same way, and its attribute and
        // multiplicity go onto the opposite of association1's chosen end.
        AssociationEnd sourceEnd = association1.sourceEnd().attributeNode() != null ? association1.sourceEnd() : association1.targetEnd();
        ChangeAssociationEndCommand sourceEndCommand = new ChangeAssociationEndCommand(
                sourceEnd, sourceEnd.attributeNode(), sourceEnd.multiplicityNode(), true);

        AssociationEnd targetEnd = association2.sourceEnd().attributeNode() != null ? association2.sourceEnd() : association2.targetEnd();
        ChangeAssociationEndCommand targetEndCommand = new ChangeAssociationEndCommand(
                sourceEnd.oppositeEnd(), targetEnd.attributeNode(), targetEnd.multiplicityNode(), true);

        // Order within the compound: association2 is removed first, then both ends of association1
        // are changed, then its bendpoints are deleted from the last index down so the remaining
        // indices stay valid.
        CompoundCommand command = new CompoundCommand(request.label());
        command.add(new RemoveConnectionCommand(association2));
        command.add(sourceEndCommand);
        command.add(targetEndCommand);

        // Remove the bendpoints of the merged association
        for (int i = association1.bendpointCount() - 1; i >= 0; i--) {
            command.add(new DeleteBendpointCommand(association1, i));
        }

        return command;
    }


    protected Command getSplitAssociationCommand(LabeledRequest request) {
        if (!(getHost() instanceof AssociationEditPart)) {
            return null; // This lies on a non-association
        }
        Association association = (Association) getHost().getModel();
        if (association.sourceEnd().attributeNode() == null || association.targetEnd().attributeNode() == null) {
            return null; // Association needs to have an attribute on both ends
        }
        CompoundCommand command = new CompoundCommand(request.label());
        ChangeAssociationEndCommand sourceEndCommand = new ChangeAssociationEndCommand(
                ((Association) getHost().getModel()).sourceEnd(),
                association.sourceEnd().attributeNode(), association.sourceEnd().multiplicityNode(),
                false
                );
        command.add(sourceEndCommand);
        // The target end is cleared with null nodes, and its attribute and multiplicity go to a
        // new association built with the source end's node.
        ChangeAssociationEndCommand targetEndCommand = new ChangeAssociationEndCommand(
                ((Association) getHost().getModel()).targetEnd(), null, null, true);
        command.add(targetEndCommand);
        // The nodes passed here are read from the association while the command is built, so
        // clearing the target end, which runs earlier in the compound, does not change what the
        // new association gets.
        command.add(new AddAssociationCommand(
                request.label(),
                association.targetEnd().attributeNode(), association.targetEnd().multiplicityNode(),
                association.sourceEnd().node(),
                false
                ));
        return command;
    }
}
