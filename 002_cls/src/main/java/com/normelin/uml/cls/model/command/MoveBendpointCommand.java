/*
 * Undoable command that sets the bendpoint at an index of a connection to a new location. It keeps
 * the old bendpoint from construction time for undo, and ignores any move onto the area of either
 * end node.
 */
package com.normelin.uml.cls.model.command;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.diagram.Connection;

import java.util.logging.Logger;

import org.eclipse.draw2d.geometry.Point;

/**
 * Move a bendpoint. This changes the location of an existing bendpoint.
 */
public class MoveBendpointCommand extends BendpointCommand
{
    private static final Logger LOG = FeatureActivator.logger( MoveBendpointCommand.class );

    private final Point savedBendpoint;

    /**
     * @param connection the connection
     * @param index the bendpoint index
     * @param location the new bendpoint location
     */
    public MoveBendpointCommand( Connection connection, int index, Point location )
    {
        super( "Move Bendpoint", connection, index, location );

        // Saved at construction, before execute replaces it, so that undo can restore it.
        savedBendpoint = connection.getBendpoint( getIndex() );
    }

    @Override
    public void execute()
    {
        LOG.entering( getClass().getName(), "execute" );

        final Connection connection = getConnection();

        // The new location is tested against the position of both the source and target nodes; if
        // either contains it, execute changes nothing.
        final boolean cannotMoveToEndNode = connection.sourceEnd().node().position().contains( getLocation() )
                || connection.targetEnd().node().position().contains( getLocation() );
        if ( cannotMoveToEndNode )
            return;

        connection.setBendpoint( getIndex(), getLocation() );
    }

    public void undo()
    {
        // When execute skipped the move, this writes back the same point, so the bendpoint stays
        // as it was.
        getConnection().setBendpoint( getIndex(), savedBendpoint );
    }
}
