/*
 * Builds a chain of routers. route() first lets an optional next router lay out the points.
 * Without one, route() resets the connection to a straight line between its start and end points.
 * It then calls doRoute() only for connections that isRouted() accepts. Constraints and removals
 * are forwarded down the chain. route() is final, so this order cannot be overridden.
 */
package com.normelin.uml.view;

import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Router that first delegates to an optional next router and then applies its
 * own routing to the connections it handles.
 */
public abstract class ChainedRouter extends AbstractRouter {
    private ConnectionRouter nextRouter;

    public ChainedRouter() {
    }

    public ChainedRouter(ConnectionRouter next) {
        this.nextRouter = next;
    }

    @Override
    public final void route(Connection conn) {
        if (nextRouter() != null) {
            nextRouter().route(conn);
        } else {
            conn.getPoints().removeAllPoints();
            setEndPoints(conn);
        }
        // Connections this router does not handle keep the base points.
        if (isRouted(conn)) {
            doRoute(conn);
        }
    }

    /**
     * Decides which connections this router adjusts; the others pass through unchanged.
     */
    protected abstract boolean isRouted(Connection connection);

    @Override
    public Object getConstraint(Connection connection) {
        if (nextRouter() != null) {
            return nextRouter().getConstraint(connection);
        } else {
            // With no next router there is no constraint to report.
            return null;
        }
    }

    /**
     * @see ConnectionRouter#setConstraint(Connection, Object)
     */
    @Override
    public void setConstraint(Connection connection, Object constraint) {
        if (nextRouter() != null) {
            nextRouter().setConstraint(connection, constraint);
        }
    }

    /**
     * @see ConnectionRouter#remove(Connection)
     */
    @Override
    public void remove(Connection connection) {
        if (nextRouter() != null) {
            nextRouter().remove(connection);
        }
    }

    /**
     * Runs after the base points exist, so implementations can read and modify them.
     */
    protected abstract void doRoute(Connection connection);

    protected ConnectionRouter nextRouter() {
        return this.nextRouter;
    }

    /**
     * Lets the chain change after construction; route() reads the field on each call.
     */
    public void setNextRouter(ConnectionRouter router) {
        nextRouter = router;
    }

    /**
     * Replaces every point with just the start and end points, converted to the connection's
     * relative coordinates before they are added.
     */
    protected void setEndPoints(Connection connection) {
        PointList pl = connection.getPoints();
        pl.removeAllPoints();
        Point p1 = getStartPoint(connection);
        Point p2 = getEndPoint(connection);
        connection.translateToRelative(p1);
        connection.translateToRelative(p2);
        pl.addPoint(p1);
        pl.addPoint(p2);
        connection.setPoints(pl);
    }
}
