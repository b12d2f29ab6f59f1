package com.normelin.uml.view;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.diagram.NodeCorner;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Performs automatic placement of connections whose source and target belong to
 * the same figure. Such connections are looped around a corner of the figure,
 * and several of them are spaced apart from each other.
 */
public class SelfConnectionRouter extends AutomaticRouter {
    private static final Logger LOG = FeatureActivator.logger(SelfConnectionRouter.class);

    /**
     * Constructor
     */
    public SelfConnectionRouter() {
    }

    /**
     * Constructor
     * 
     * @param base
     *            This routing manager will delegate to this one before
     *            performing itself.
     */
    public SelfConnectionRouter(ConnectionRouter base) {
        super(base);
    }

    @Override
    protected Object createHashKey(Connection connection) {
        return getFigure(connection);
    }

    @Override
    public boolean isRouted(Connection connection) {
        if (LOG.isLoggable(Level.FINEST))
            LOG.finest("isHandled()=" + (connection.getSourceAnchor().getOwner() == connection.getTargetAnchor().getOwner()));
        return (connection.getSourceAnchor().getOwner() == connection.getTargetAnchor().getOwner());
    }

    private Map<Connection, Integer> indexes = new HashMap<Connection, Integer>();

    @Override
    public void remove(Connection connection) {
        super.remove(connection);
        indexes.remove(connection);
    }

    /**
     * Detects whether the connection needs its bend points (re)computed.
     * 
     * @return true if the connection has no bend points yet or its index among
     *         the figure's self connections has changed.
     */
    @Override
    protected boolean detectCollision(Connection connection, int index) {
        // Rebuilds the bends when the line is still straight or its position among the figure's
        // loops changed. The new index is recorded on every call.
        Integer previousIndex = indexes.get(connection);
        boolean result = (connection.getPoints().size() == 2) || (!previousIndex.equals(index));
        indexes.put(connection, index);
        LOG.finest("result=" + result + " " + connection);
        return result;
    }

    /**
     * Handles routing a sibling connection
     */
    @Override
    protected void handleCollision(Connection connection, int index) {
        PointList pl = connection.getPoints();

        // Removes all interior points and keeps the two ends. For example, 5 points lose 3, and
        // the three new bends restore 5.
        int old = pl.size();
        for (int i = 1; i < old - 1; i++)
            pl.removePoint(1);

        for (int i = 0; i < 3; i++) {
            pl.insertPoint(getBendpoint(connection, index, i), i + 1);
        }
        connection.setPoints(pl);
        LOG.finest(connection.toString());
    }

    /**
     * Shared by every instance. Each call overwrites the point returned by the previous call, so
     * callers must copy it before calling again.
     */
    private static final Point START = new Point(), END = new Point();

    @Override
    protected Point getStartPoint(Connection conn) {
        // The start is aimed at bend 0 and the end at bend 2, so the loop leaves and re-enters the
        // figure beside its outer bends.
        Point ref = getBendpoint(conn, connections.indexOf(createHashKey(conn), conn), 0);
        return START.setLocation(conn.getSourceAnchor().getLocation(ref));
    }

    @Override
    protected Point getEndPoint(Connection conn) {
        Point ref = getBendpoint(conn, connections.indexOf(createHashKey(conn), conn), 2);
        return END.setLocation(conn.getTargetAnchor().getLocation(ref));
    }

    protected Point getBendpoint(Connection conn, int index, int location) {
        NodeCorner corner = NodeCorner.BOTTOM_RIGHT;
        if (conn instanceof ConnectionFigure) corner = ((ConnectionFigure)conn).selfConnectionCorner();
        Rectangle r = getFigure(conn).getBounds();
        Point result = corner.getLocation(r);
        // The offset grows with the index. With separation 10, index 2 sits 30 units from the
        // corner on each axis, with the direction set by the corner's signs for each location.
        int amt = getSeparation() * (index + 1);
        result = result.getTranslated(corner.signX(location) * amt, corner.signY(location) * amt);
        conn.translateToAbsolute(result);
        return result;
    }

    protected IFigure getFigure(Connection conn) {
        // For a self connection the source and target owners are the same figure.
        return conn.getSourceAnchor().getOwner();
    }
}
