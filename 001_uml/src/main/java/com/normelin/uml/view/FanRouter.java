/*
 * Spreads out connections that run between two different figures. Each one after the first gets a
 * single bend point, pushed sideways from the midpoint of the straight line. The offsets alternate
 * sides and grow by the separation every two connections. detectCollision() decides whether to
 * recompute the bend point. It compares the route's anchors and index with a snapshot kept in
 * positions, which remove() clears.
 */
package com.normelin.uml.view;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Ray;

/**
 * Performs automatic placement of connections between figures. If there is more than one connection
 * between two figures, the second, and subsequent,
 * connections will be bulged out of the straight line.
 */
public class FanRouter extends AutomaticRouter {
    private static final Logger LOG = FeatureActivator.logger(FanRouter.class);

    /**
     * Constructor
     */
    public FanRouter() {
    }

    /**
     * Constructor
     * 
     * @param base
     *            This routing manager will delegate to this one before
     *            performing itself.
     */
    public FanRouter(ConnectionRouter base) {
        super(base);
    }

    @Override
    public boolean isRouted(Connection conn) {
        LOG.finest("isHandled()=" + (conn.getSourceAnchor().getOwner() != conn.getTargetAnchor().getOwner()));
        // Only connections whose anchors belong to different figures are handled here;
        // self-connections are left unchanged.
        return (conn.getSourceAnchor().getOwner() != conn.getTargetAnchor().getOwner());
    }

    /**
     * Detects whether the list of connections for the same pair of figures has
     * any overlapping items.
     * 
     * @return true if this connection (or sibling) should have a bend point.
     */
    @Override
    protected boolean detectCollision(Connection connection, int index) {
        // doRoute() skips connections that are not auto-routed, so reaching here with one is an
        // error.
        if (!isAutoRouted(connection)) throw new UMLException("! isAutoRouted( connection )");

        Object key = (createHashKey(connection));
        if (!connections.containsValue(key, connection)) throw new UMLException("Connection must be in router's list.");
        // A straight two-point route always counts as a collision. Because of short-circuiting,
        // wasMoved() runs, and stores a snapshot, only when the route already has bend points.
        if ((connection.getPoints().size() != 2) && !wasMoved(connection, index)) {
            LOG.finest("detectCollision()=false");
            return false;
        } else {
            LOG.finest("detectCollision()=true");
            return true;
        }
    }

    /**
     * Snapshot of a connection's anchor reference points and its sibling index, compared to see
     * whether it moved.
     */
    protected class ConnectionPosition {
        private Point[] points;
        private int index;

        protected ConnectionPosition(Connection connection, int index) {
            setEndPoints(connection);
            setIndex(index);
        }

        @Override
        public String toString() {
            return "index=" + index + " " + points[0] + " " + points[1];
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof ConnectionPosition)) return false;
            ConnectionPosition other = (ConnectionPosition)object;
            if (index() != other.index()) return false;
            if (!endPoints()[0].equals(other.endPoints()[0])) return false;
            if (!endPoints()[1].equals(other.endPoints()[1])) return false;
            return true;
        }

        private Point[] endPoints() {
            return points;
        }

        private void setEndPoints(Connection connection) {
            points = new Point[] { connection.getSourceAnchor().getReferencePoint(),
                connection.getTargetAnchor().getReferencePoint() };
        }

        private int index() {
            return index;
        }

        private void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Last recorded position for each connection, kept until remove().
     */
    private Map<Connection, ConnectionPosition> positions = new HashMap<Connection, ConnectionPosition>();

    @Override
    public void remove(Connection connection) {
        super.remove(connection);
        positions.remove(connection);
    }

    private boolean wasMoved(Connection connection, int index) {
        ConnectionPosition newPosition = new ConnectionPosition(connection, index);
        ConnectionPosition oldPosition = positions.get(connection);

        // The first snapshot for a connection never counts as a move. Later, any change in index
        // or in either reference point does.
        boolean result = (oldPosition == null) ? false : !newPosition.equals(oldPosition);
        positions.put(connection, newPosition);
        return result;
    }

    /**
     * Handles routing a sibling connection
     */
    @Override
    protected void handleCollision(Connection connection, int index) {
        PointList pl = connection.getPoints();

        Point p1 = getStartPoint(connection);
        connection.translateToRelative(p1);
        Point p2 = getEndPoint(connection);
        connection.translateToRelative(p2);

        // Identical end points would give a zero-length ray and a division by zero below.
        if (p1.equals(p2)) return;

        Point bendpoint = null;
        Point midPoint = new Point((p2.x + p1.x) / 2, (p2.y + p1.y) / 2);
        Ray r = null;
        // Picking the ray's start from the reported direction gives the same ray whichever end is
        // the source, so siblings running opposite ways fan out to the same sides.
        if (p1.getPosition(p2) == PositionConstants.WEST || p1.getPosition(p2) == PositionConstants.NORTH) {
            r = new Ray(p1, p2);
        } else {
            r = new Ray(p2, p1);
        }
        double len = r.length();
        // (x, y) is the line direction scaled to the separation length; (-y, x) and (y, -x) are
        // its two perpendiculars.
        double x = getSeparation() * r.x / len;
        double y = getSeparation() * r.y / len;
        // The offset is (index+1)/2 steps (integer division), with even and odd indexes on
        // opposite sides. With separation 10 and ray (100, 0), index 0 stays on the midpoint,
        // index 1 goes to mid+(0,-10), index 2 to mid+(0,10) and index 3 to mid+(0,-20).
        if (index % 2 == 0) {
            bendpoint = new Point((midPoint.x + (index + 1) / 2 * (-1 * y)), (midPoint.y + (index + 1) / 2 * (x)));
        } else {
            bendpoint = new Point((midPoint.x + (index + 1) / 2 * (y)), (midPoint.y + (index + 1) / 2 * (-1 * x)));
        }
        if (LOG.isLoggable(Level.FINEST)) LOG.finest("bendpoint=" + bendpoint + " midPoint=" + midPoint);

        // A bend point on the midpoint means a straight line, so any existing bend point is
        // dropped. Otherwise one is inserted or replaced at position 1.
        if (bendpoint.equals(midPoint)) {
            if (pl.size() > 2) {
                pl.removePoint(1);
            }
        } else {
            if (pl.size() == 2) {
                pl.insertPoint(bendpoint, 1);
            } else {
                pl.setPoint(bendpoint, 1);
            }
        }
        connection.setPoints(pl);
    }
}
