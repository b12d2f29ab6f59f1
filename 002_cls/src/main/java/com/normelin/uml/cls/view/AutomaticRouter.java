package com.normelin.uml.cls.view;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.util.MultiValueMap;
import com.normelin.uml.view.ConnectionFigure;

import java.util.List;
import java.util.logging.Logger;

import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * An abstract class designed to act as a routing strategy that automatically routes connections if they overlap.
 * <p>
 * An {@link AutomaticRouter} is expected to make decisions based on information within the {@link Connection}s
 * themselves.
 */
public abstract class AutomaticRouter extends AbstractRouter {
   private static final Logger LOG = FeatureActivator.logger(AutomaticRouter.class);

   //
   // Track the next router in the chain
   //
   private ConnectionRouter nextRouter;


   /**
    * Gets the next router in the chain.
    */
   protected ConnectionRouter next() {
      return nextRouter;
   }


   /**
    * Sets the next router in the chain.
    */
   public void setNextRouter(ConnectionRouter router) {
      nextRouter = router;
   }


   /**
    * Creates a key to be used by the {@link MultiValueMap}.
    */
   protected abstract Object createHashKey(Connection connection);


   /**
    * The connections grouped by the results of {@link #createHashKey(Connection)}.
    * <p>
    * The {@link MultiValueMap} holds list in order of occurrence.
    */
   protected MultiValueMap< Object, Connection > connections = new MultiValueMap< Object, Connection >();

   /**
    * Default separation between two overlapping connections.
    */
   public static final int SEPARATION = 10;

   /**
    * Routes the connection depending on it's current state. This will either:
    * <ul>
    * <li>Call the successor first, if there is one.</li>
    * <li>If there isn't a successor, then it will set endpoints</li>
    * <li>If {@link #isHandled(Connection)} is not true, then it stops</li>
    * <li>If isRouted(Connection) is false, then that means we should just remove the connection from our data
    * structure</li>
    * <li>If {@link #isDragged(Connection)} is true, then that means we stop because there is no point handling
    * collisions when the user is dragging a connection</li>
    * <li>Collision detection:
    * <ul>
    * <li>Add the connection to the list stored under its hash key.</li>
    * <li>Add the hash to the connection (for quicker removal without knowing the source/target anchors)</li>
    * <li>Check for collision. If we have a collision, then we handle the collision.</li>
    * <li>After handling the collision, make a call to refresh the connection's routing constraint</li>
    * </ul>
    * </li>
    * </ul>
    */
   @Override
   public void route(Connection connection) {
      // clear any points
      connection.getPoints().removeAllPoints();

      // take care of other routing properties (e.g. end point corrections)
      if (next() != null)
         next().route(connection);
      else
         setEndPoints(connection);

      // is this connection our responsibility?
      if (!isHandled(connection))
         return;

      // check for disconnected connection (removed)
      if (!isRouted(connection)) {
         LOG.finest("isRouted()=false");
         // The key stored by setHashKey names the group, as in remove(); the current anchors may
         // have changed since.
         connections.remove(((ConnectionFigure) connection).hashKey(), connection);
         return;
      }

      // dragged handling
      if (isDragged(connection)) {
         LOG.finest("isDragged()=true");
         return;
      }


      // new connection
      Object hashKey = createHashKey(connection);
      // The index is the connection's position within its key's group. It is what selects the
      // offset in detectCollision and handleCollision.
      int index = connections.put(hashKey, connection);
      // Stored on the figure so remove() can find the group without rebuilding the key.
      setHashKey(connection, hashKey);

      if (detectCollision(connection, index)) {
         handleCollision(connection, index);
         // need to override the routing constraint to ensure that anchors
         // aren't messed up
         ConnectionFigure connectionFigure = (ConnectionFigure) connection;
         connectionFigure.setRoutingConstraintFromPointList();
      }
   }

   /**
    * Check whether this router should handle this connection.
    * 
    * @param connection
    *           The {@link Connection} in question.
    * @return {@code true} if we should handle this connection; {@code false} otherwise.
    */
   protected abstract boolean isHandled(Connection connection);

   /**
    * Check for a collision.
    * 
    * @param connection
    *           The connection we are checking collisions on
    * @param index
    *           The index of the connection
    * @return {@code true} if there is a collision; {@code false} otherwise
    */
   protected abstract boolean detectCollision(Connection connection, int index);


   /**
    * Handle the collision depending on the index of the connection.
    * 
    * @param connection
    *           The connection which should be routed.
    * @param index
    *           The index of the connection in the sequence.
    */
   protected abstract void handleCollision(Connection connection, int index);


   /**
    * This is responsible for invalidating all connections with the specific hashKey, starting with the given
    * connection.
    * 
    * @see AbstractRouter#invalidate(Connection)
    */
   @Override
   public void invalidate(Connection connection) {
      // The key is built from both anchors, so a connection missing either one is ignored.
      if (connection.getSourceAnchor() == null || connection.getTargetAnchor() == null) {
         return;
      }

      Object connectionKey = createHashKey(connection);
      List<Connection> connectionList = connections.get(connectionKey);

      if (connectionList != null) {
         int index = connectionList.indexOf(connection);
         if (index == -1) {
            return;
         }

         // Only this connection and those after it in the group are invalidated; earlier ones keep
         // their routes.
         for (int i = index; i < connectionList.size(); i++) {
            connectionList.get(i).invalidate();
         }
      }
   }

   /**
    * Removes the given connection from all data structures used by this router.
    * 
    * @param connection
    */
   @Override
   public void remove(Connection connection) {
      // Also returns early when an anchor is missing, even though the stored key would be
      // available.
      if (connection.getSourceAnchor() == null || connection.getTargetAnchor() == null) {
         return;
      }

      Object connectionKey = ((ConnectionFigure) connection).hashKey();
      List<Connection> connectionList = connections.get(connectionKey);

      if (connectionList != null) {
         // The index is read before removal. The loop then revalidates from that position onward.
         // With -1 (not in the group), the i >= 0 bound ends the loop immediately.
         int index = connectionList.indexOf(connection);
         connections.remove(connectionKey, connection);
         for (int i = index; i < connectionList.size() && i >= 0; i++) {
            Connection current = connectionList.get(i);
            current.revalidate();
         }
      }


      // Removal is always forwarded so the whole chain drops the connection.
      if (next() != null) {
         next().remove(connection);
      }
   }

   /**
    * @see org.eclipse.draw2d.ConnectionRouter#getConstraint(org.eclipse.draw2d.Connection)
    */
   @Override
   public Object getConstraint(Connection connection) {
      // The constraint belongs entirely to the next router; without one it is null.
      if (next() != null)
         return next().getConstraint(connection);

      return null;
   }

   /**
    * Invalidates the connection if it is routed, otherwise removes it, then passes the constraint on to the next
    * router.
    */
   @Override
   public void setConstraint(Connection connection, Object constraint) {
      // invalidate first
      ConnectionFigure connectionFigure = (ConnectionFigure) connection;
      // An unrouted connection is dropped from the groups instead of being invalidated.
      if (connectionFigure.isRouted())
         invalidate(connection);
      else
         remove(connection);

      if (next() != null) {
         next().setConstraint(connection, constraint);
      }
   }

   /**
    * The separation between two overlapping connections. Default is {@link #SEPARATION}.
    */
   private int separation = SEPARATION;


   /**
    * Gets the separation between two overlapping connections.
    */
   public int getSeparation() {
      return separation;
   }


   /**
    * Sets the separation between two overlapping connections.
    * 
    * @param separation
    *           The separation distance to be set.
    */
   public void setSeparation(int separation) {
      // No range check. With 0, every overlapping connection gets the same offset; a negative
      // value flips the sides.
      this.separation = separation;
   }


   /**
    * Check if the connection is considered as being routed.
    * 
    * @param connection
    *           The {@link Connection} which we are verifying.
    */
   protected boolean isRouted(Connection connection) {
      return ((ConnectionFigure) connection).isRouted();
   }


   /**
    * Check if the {@link Connection} is being dragged.
    * 
    * @param connection
    *           The {@link Connection} which we are verifying.
    */
   protected boolean isDragged(Connection connection) {
      return ((ConnectionFigure) connection).isDragged();
   }


   /**
    * Sets the hashKey for the given connection, so it can later be removed without knowing its anchors.
    */
   public void setHashKey(Connection connection, Object hashKey) {
      ((ConnectionFigure) connection).setHashKey(hashKey);
   }


   /**
    * Sets the end points for the connection.
    * 
    * @param connection
    *           The connection who's end points need to be set.
    */
   protected void setEndPoints(Connection connection) {
      // Cleared again because this can be called apart from route().
      PointList points = connection.getPoints();
      points.removeAllPoints();

      // start to end anchors
      Point start = getStartPoint(connection);
      Point end = getEndPoint(connection);

      // make the points relative to the connection figure's coords
      connection.translateToRelative(start);
      connection.translateToRelative(end);
      points.addPoint(start);
      points.addPoint(end);
      connection.setPoints(points);
   }
}
