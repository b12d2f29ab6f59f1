package com.normelin.uml.cls.model.command;

import com.normelin.uml.model.diagram.Connection;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * Base of the commands that create, move and delete one bendpoint of a connection.
 */
public abstract class BendpointCommand extends Command
{
    private final Connection connection;
    private final int index;
    private final Point location;

    /**
     * @param label the command label
     * @param connection the connection
     * @param index the bendpoint index
     * @param location the bendpoint location, null when the command needs none
     */
    protected BendpointCommand( String label, Connection connection, int index, Point location )
    {
        super( label );
        this.connection = connection;
        this.index = index;
        this.location = location;
    }

    protected Connection getConnection()
    {
        return connection;
    }

    protected int getIndex()
    {
        return index;
    }

    protected Point getLocation()
    {
        return location;
    }
}
