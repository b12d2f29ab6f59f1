/*
 * Turns bendpoint requests on a connection into model commands that create, move or delete its
 * explicit bendpoints. Besides the standard bendpoint requests it handles whole-connection moves,
 * which shift every bendpoint by the move delta, and route requests, which delete all bendpoints.
 * Request locations are absolute and are converted to the host figure's relative coordinates
 * before they reach a command. While a bendpoint is dragged, the connection figure is flagged as
 * dragged from saveOriginalConstraint until restoreOriginalConstraint.
 */
package com.normelin.uml.cls.controller.policy;

import com.normelin.uml.cls.model.command.CreateBendpointCommand;
import com.normelin.uml.cls.model.command.DeleteBendpointCommand;
import com.normelin.uml.cls.model.command.MoveBendpointCommand;
import com.normelin.uml.controller.action.RouteConnectionAction;
import com.normelin.uml.controller.request.LabeledRequest;
import com.normelin.uml.model.diagram.Connection;
import com.normelin.uml.view.ConnectionFigure;

import java.util.List;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class ConnectionBendpointEditPolicy extends BendpointEditPolicy {

    @Override
    public boolean understandsRequest(Request request) {
        if (super.understandsRequest(request)) {
            return true;
        }
        // Accepts the move and route types that getCommand handles itself, next to the bendpoint
        // types.
        if (REQ_MOVE.equals(request.getType())
                || REQ_MOVE_BENDPOINT.equals(request.getType())
                || REQ_CREATE_BENDPOINT.equals(request.getType())
                || RouteConnectionAction.ID.equals(request.getType())) {
            return true;
        }
        return false;
    }

    /*
     * A move translates all bendpoints; an autoroute request removes them all.
     */
    @Override
    public Command getCommand(Request request) {
        if (REQ_MOVE.equals(request.getType())) {
            ChangeBoundsRequest move = (ChangeBoundsRequest) request;

            // A zero delta yields no command rather than an empty compound.
            if (move.getMoveDelta().x == 0 && move.getMoveDelta().y == 0) {
                return null; // Nothing moved
            }

            CompoundCommand compound = new CompoundCommand();
            Connection connection = (Connection) getHost().getModel();
            for (int i = 0; i < connection.bendpointCount(); i++) {
                // Each bendpoint is translated by the delta, e.g. (10,20) with delta (5,-3)
                // becomes (15,17), and each index gets its own MoveBendpointCommand.
                compound.add(new MoveBendpointCommand(
                        connection, i, connection.getBendpoint(i).translate(move.getMoveDelta())));
            }
            return compound;
        } else if (RouteConnectionAction.ID.equals(request.getType())) {
            LabeledRequest labeledRequest = (LabeledRequest) request;
            // The label names the compound, e.g. for undo. With no bendpoints there is nothing to
            // route: no command, so other selected connections are still routed.
            CompoundCommand compound = new CompoundCommand(labeledRequest.label());
            Connection connection = (Connection) getHost().getModel();

            // Deleting from the last index down keeps the remaining indices valid: with three
            // bendpoints, 2, 1 and 0 are removed in turn, whereas deleting 0 first would shift the
            // others down.
            for (int i = connection.bendpointCount() - 1; i >= 0; i--) { // Delete backwards
                compound.add(new DeleteBendpointCommand(connection, i));
            }
            return compound.isEmpty() ? null : compound;
        } else {
            return super.getCommand(request);
        }
    }


    @Override
    protected Command getCreateBendpointCommand(BendpointRequest request) {
        // The location is copied because translateToRelative changes the point it is given, so the
        // request's own location stays absolute.
        Point location = request.getLocation().getCopy();
        getHostFigure().translateToRelative(location);

        return new CreateBendpointCommand(
                (Connection) request.getSource().getModel(), request.getIndex(), location
                );
    }


    @Override
    protected Command getMoveBendpointCommand(BendpointRequest request) {
        Connection connection = (Connection) request.getSource().getModel();
        if (connection.getBendpoint(request.getIndex()) == null) {
            /* The moved bendpoint is not an explicit one: create explicit bendpoints for all routed points from the
             * last explicit one up to the moved one, the moved one at the requested location.
             */
            CompoundCommand compound = new CompoundCommand();
            List bendpoints = connection.bendpoints();
            PolylineConnection polylineConnection = (PolylineConnection) request.getSource().getFigure();
            PointList points = polylineConnection.getPoints();
            BendpointRequest createRequest = new BendpointRequest(); // Separate request so the original is not changed
            createRequest.setSource(request.getSource());
            createRequest.setType(request.getType());
            // The figure's points include the two end anchors, so routed point i+1 belongs to
            // bendpoint index i. Example: one explicit bendpoint, five figure points and index 2
            // dragged: i runs 1 and 2, creating bendpoint 1 at point 2 and bendpoint 2 at the
            // dragged location.
            for (int i = bendpoints.size(); i < points.size() - 2; i++) {
                if (i == request.getIndex()) {
                    compound.add(getCreateBendpointCommand(request));
                } else {
                    Point location = points.getPoint(i + 1);
                    // Figure points are relative, but getCreateBendpointCommand expects an
                    // absolute location and converts it back, so the point is made absolute first.
                    getHostFigure().translateToAbsolute(location);
                    createRequest.setLocation(location);
                    createRequest.setIndex(i);
                    compound.add(getCreateBendpointCommand(createRequest));
                }
            }
            return compound;
        } else {
            Point location = request.getLocation().getCopy();
            getHostFigure().translateToRelative(location);

            return new MoveBendpointCommand(
                    (Connection) request.getSource().getModel(), request.getIndex(), location
                    );
        }
    }


    @Override
    protected Command getDeleteBendpointCommand(BendpointRequest request) {
        // The index is passed through unchanged, so the command removes that explicit bendpoint
        // from the model connection.
        return new DeleteBendpointCommand(
                (Connection) request.getSource().getModel(), request.getIndex()
                );
    }


    /*
     * Marks the connection figure as dragged.
     */
    @Override
    protected void saveOriginalConstraint() {
        // The flag is set after the superclass has saved the constraint, and in
        // restoreOriginalConstraint it is cleared before the superclass restores it.
        super.saveOriginalConstraint();
        ConnectionFigure connection = (ConnectionFigure) getConnection();
        connection.setDragged(true);
    }


    /*
     * See saveOriginalConstraint().
     */
    @Override
    protected void restoreOriginalConstraint() {
        ConnectionFigure connection = (ConnectionFigure) getConnection();
        connection.setDragged(false);
        super.restoreOriginalConstraint();
    }
}
