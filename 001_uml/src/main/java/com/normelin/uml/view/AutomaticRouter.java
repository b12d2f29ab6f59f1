/*
 * Keeps connections that join the same pair of anchors in shared sibling groups, so subclasses can
 * space them apart. Routing runs through route() in ChainedRouter, which calls doRoute().
 * doRoute() adds the connection to its group in the multi-valued map and records the key on the
 * figure. It then asks the subclass to detect a collision and, if one is found, to handle it,
 * using the connection's index within the group. invalidate(), remove() and setConstraint() keep
 * the group in step and make the siblings after a changed connection route again.
 */
package com.normelin.uml.view;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.util.collection.MultiValueMap;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.ConnectionRouter;

/**
 * A AutomaticRouter automatically adjusts its connections after they have been
 * drawn or changed.
 */
public abstract class AutomaticRouter extends ChainedRouter {
    private static final Logger LOG = FeatureActivator.logger(AutomaticRouter.class);

    /**
     * Equality ignores direction: a key for anchors (a, b) equals one for (b, a), so connections
     * running either way between the same anchors share a group.
     */
    public static class HashKey {
        private final ConnectionAnchor anchor1;
        private final ConnectionAnchor anchor2;

        public HashKey(Connection connection) {
            this.anchor1 = connection.getSourceAnchor();
            this.anchor2 = connection.getTargetAnchor();
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof HashKey))
                return false;
            HashKey other = (HashKey) object;
            return (other.anchor1.equals(anchor1) && other.anchor2.equals(anchor2))
                || (other.anchor1.equals(anchor2) && other.anchor2.equals(anchor1));
        }

        @Override
        public int hashCode() {
            // XOR is symmetric, so a^b equals b^a and the hash matches the direction-free equals.
            return anchor1.hashCode() ^ anchor2.hashCode();
        }
    }

    public AutomaticRouter() {
    }

    public AutomaticRouter(ConnectionRouter base) {
        super(base);
    }

    /**
     * Groups connections by the key from createHashKey(); a connection's position in its list is
     * the index passed to detectCollision() and handleCollision().
     */
    protected MultiValueMap<Object, Connection> connections = new MultiValueMap<Object, Connection>();
    public static final int SEPARATION = 10;

    /**
     * Subclasses override this to change how connections are grouped.
     */
    protected Object createHashKey(Connection connection) {
        return new HashKey(connection);
    }

    @Override
    protected void doRoute(Connection connection) {
        // A connection that is not auto-routed leaves its group and keeps the points the base
        // router produced.
        if (!isAutoRouted(connection)) {
            if (LOG.isLoggable(Level.FINEST)) LOG.finest("isRouted()=false");
            connections.remove(createHashKey(connection), connection);
            return;
        }

        // While the connection is being dragged, the points set by the chained route() are left as
        // they are.
        if (isDragged(connection)) {
            LOG.finest("isDragged()=true");
            return;
        }

        Object hash = createHashKey(connection);
        int index = connections.put(hash, connection);
        // The key is stored on the figure because remove() looks up the group with this stored key
        // rather than recomputing it from anchors that may have changed.
        setHashKey(connection, hash);

        // After the subclass changes the points, the figure is told to derive its routing
        // constraint from the new point list.
        if (detectCollision(connection, index)) {
            handleCollision(connection, index);
            ((ConnectionFigure)connection).setRoutingConstraintFromPointList();
        }
    }

    /**
     * Returns true if any connections are overlapping, or in some other way
     * colliding.
     * 
     * @param connection
     *            Connection to be checked for an overlap with the connection's
     *            sibling.
     * @param index
     *            The index of this connection in the multi-valued map.
     * @return True if a collision is detected.
     */
    protected abstract boolean detectCollision(Connection connection, int index);

    /**
     * Called only when detectCollision() returns true, with the same index; it is expected to
     * rewrite the connection's points.
     */
    protected abstract void handleCollision(Connection connection, int index);

    /**
     * Invalidates this connection and all connections stored after it under
     * the same hash key.
     */
    public void invalidate(Connection connection) {
        // Any unconnected figure will be ignored
        if ((connection.getSourceAnchor() == null) || (connection.getTargetAnchor() == null)) return;

        // The key is recomputed from the current anchors; a connection missing from that group
        // returns early at index -1.
        Object connectionKey = createHashKey(connection);
        List<Connection> connectionList = connections.get(connectionKey);
        if (connectionList != null) {
            int index = connectionList.indexOf(connection);
            if (index == -1) return;
            for (int i = index; i < connectionList.size(); i++) {
                Connection next = connectionList.get(i);
                next.invalidate();
            }
        }
    }

    @Override
    public void remove(Connection connection) {
        // Any unconnected figure will be ignored
        if ((connection.getSourceAnchor() == null) || (connection.getTargetAnchor() == null)) return;

        // The index is read before removal. An absent connection gives -1, and the loop's i >= 0
        // check then makes it run no times.
        Object connectionKey = ((ConnectionFigure)connection).hashKey();
        List<Connection> connectionList = connections.get(connectionKey);
        if (connectionList != null) {
            int index = connectionList.indexOf(connection);
            connections.remove(connectionKey, connection);
            // Force the following connections to re-route
            for (int i = index; (i < connectionList.size()) && (i >= 0); i++) {
                Connection next = connectionList.get(i);
                next.revalidate();
            }
        }
        // Passes the removal on to the next router in the chain.
        super.remove(connection);
    }

    @Override
    public void setConstraint(Connection connection, Object constraint) {
        ConnectionFigure connectionFigure = (ConnectionFigure)connection;
        // An auto-routed connection only has its group invalidated, while a manual one is taken
        // out of its group; in both cases the constraint still reaches the next router.
        if (connectionFigure.isAutoRouted())
            invalidate(connection);
        else
            remove(connection);

        super.setConstraint(connectionFigure, constraint);
    }

    /**
     * Per-instance spacing, starting at SEPARATION (10).
     */
    private int separation = SEPARATION;

    /**
     * Gets the spacing between sibling connections
     */
    public int getSeparation() {
        return separation;
    }

    /**
     * Sets the distance multiplier between sibling connections
     */
    public void setSeparation(int separation) {
        this.separation = separation;
    }

    /**
     * Every connection given to this router must be a ConnectionFigure, or the cast throws
     * ClassCastException.
     */
    protected boolean isAutoRouted(Connection connection) {
        return ((ConnectionFigure)connection).isAutoRouted();
    }

    protected boolean isDragged(Connection connection) {
        return ((ConnectionFigure)connection).isDragged();
    }

    public void setHashKey(Connection connection, Object hashKey) {
        ((ConnectionFigure)connection).setHashKey(hashKey);
    }
}
