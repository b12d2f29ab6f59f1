/*
 * Undoable command that inserts a copy of a given location as a new bendpoint at an index of a
 * connection, and removes the bendpoint at that same index on undo.
 */
package com.normelin.uml.cls.model.command;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.diagram.Connection;

import java.util.logging.Logger;

import org.eclipse.draw2d.geometry.Point;

public class CreateBendpointCommand extends BendpointCommand
{
    private static final Logger LOG = FeatureActivator.logger( CreateBendpointCommand.class );

    /**
     * @param connection the connection
     * @param index the bendpoint index
     * @param location the bendpoint location
     */
    public CreateBendpointCommand( Connection connection, int index, Point location )
    {
        super( "Create Bendpoint", connection, index, location );
    }

    @Override
    public void execute()
    {
        LOG.entering( getClass().getName(), "execute" );

        // The point is copied so that later changes to the command's location object do not move
        // the bendpoint stored in the connection.
        final Point bendpoint = new Point( getLocation() );

        getConnection().insertBendpoint( getIndex(), bendpoint );
    }

    public void undo()
    {
        // Undo removes by index, so it assumes the inserted bendpoint still sits at that index.
        getConnection().removeBendpoint( getIndex() );
    }
}
