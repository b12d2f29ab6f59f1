/*
 * Undoable command that removes the bendpoint at an index of a connection. It captures that
 * bendpoint when constructed so that undo can insert it back at the same index.
 */
package com.normelin.uml.cls.model.command;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.diagram.Connection;

import java.util.logging.Logger;

import org.eclipse.draw2d.geometry.Point;

/**
 * Delete a bendpoint
 */
public class DeleteBendpointCommand extends BendpointCommand
{
    private static final Logger LOG = FeatureActivator.logger( DeleteBendpointCommand.class );

    private final Point bendpoint;

    /**
     * @param connection the connection
     * @param index the bendpoint index
     */
    public DeleteBendpointCommand( Connection connection, int index )
    {
        super( "Delete Bendpoint", connection, index, null );

        // Read here, before execute runs, because after removal the bendpoint is no longer at this
        // index.
        bendpoint = getConnection().getBendpoint( getIndex() );
    }

    @Override
    public void execute()
    {
        LOG.entering( getClass().getName(), "execute" );

        // With no bendpoints on the connection, the removal is skipped.
        if ( getConnection().bendpointCount() > 0 )
        {
            getConnection().removeBendpoint( getIndex() );
        }
    }

    public void undo()
    {
        getConnection().insertBendpoint( getIndex(), bendpoint );
    }
}
