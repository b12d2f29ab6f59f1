package com.normelin.uml.cls.view;

import com.normelin.uml.FeatureActivator;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Ray;

/**
 * A router implementation that fans out all edges that share the same source anchor and target anchor.
 * <p>
 * The hashKey() for each connection is based on it's signature, as defined within the {@link HashKey} class.
 */
public class FanRouter extends AutomaticRouter {
   private static final Logger LOG = FeatureActivator.logger(FanRouter.class);


   /**
    * The class that serves as the hash key for the {@link Connection}s.
    */
   protected class HashKey {
      /**
       * The anchors are captured when the key is built. A key stored earlier still describes the
       * anchors of that time.
       */
      private ConnectionAnchor anchor1;
      private ConnectionAnchor anchor2;


      /**
       * Creates a hash key for this connection.
       */
      HashKey(Connection connection) {
         anchor1 = connection.getSourceAnchor();
         anchor2 = connection.getTargetAnchor();
      }


      @Override
      public boolean equals(Object object) {
         if (!(object instanceof HashKey))
            return false;

         HashKey hashKey = (HashKey) object;

         ConnectionAnchor conA1 = hashKey.getAnchor1();
         ConnectionAnchor conA2 = hashKey.getAnchor2();

         // also support anchors being reversed. i.e.
         // connection created with anchor1 -> anchor2 but its hashKey
         // probes with anchor2 -> anchor1.
         return (conA1.equals(anchor1) && conA2.equals(anchor2))
            || (conA1.equals(anchor2) && conA2.equals(anchor1));
      }


      private ConnectionAnchor getAnchor1() {
         return anchor1;
      }


      private ConnectionAnchor getAnchor2() {
         return anchor2;
      }


      @Override
      public int hashCode() {
         // XOR to allow for the case of source and target anchors being switched.
         return anchor1.hashCode() ^ anchor2.hashCode();
      }
   }


   @Override
   protected Object createHashKey(Connection connection) {
      return new HashKey(connection);
   }


   /**
    * Connections that have the same owner for anchors should not be considered.
    */
   @Override
   public boolean isHandled(Connection connection) {
      LOG.finest("isHandled()=" + (connection.getSourceAnchor().getOwner() != connection.getTargetAnchor().getOwner()));
      // This is the exact complement of SelfConnectionRouter.isHandled, so every connection falls
      // to one of the two.
      return connection.getSourceAnchor().getOwner() != connection.getTargetAnchor().getOwner();
   }


   /**
    * A collision is reported if the connection has no bendpoint yet or if its position has changed since it was last
    * routed.
    */
   @Override
   protected boolean detectCollision(Connection connection, int index) {
      // route() has already returned for unrouted connections and put this one into the map. These
      // checks fail only when called outside that sequence.
      if (!isRouted(connection))
         throw new IllegalArgumentException("! isRouted( connection )");

      // change in point list
      Object key = createHashKey(connection);
      if (!connections.containsValue(key, connection)) // not in our list
         throw new IllegalArgumentException("Connection must be in router's list.");

      // unknown, but probably either new or modified (horizontal direct)
      if (connection.getPoints().size() == 2 || wasMoved(connection, index)) {
         LOG.finest("detectCollision()=true");
         return true;
      }

      LOG.finest("detectCollision()=false");
      return false;
   }

   /**
    * A class representing the position of a connection.
    * <p>
    * The {@link #index()} for the connection and the {@link #endPoints()} for the connection are captured.
    */
   protected class ConnectionPosition {
      private Point[] points;
      private int index;


      /**
       * Create at a given position relative to the list of overlapping connections.
       * <p>
       * The {@link #setEndPoints(Connection)} will be set represent the reference points of the {@link Connection}'s
       * source and target anchors.
       * 
       * @param connection
       *           The {@link Connection} from which the end points are retrieved.
       * @param index
       *           The index of the connection. This index is relative to the length of the set of connections currently
       *           overlapping.
       */
      protected ConnectionPosition(Connection connection, int index) {
         setEndPoints(connection);
         setIndex(index);
      }


      @Override
      public String toString() {
         // Only valid after setEndPoints, which the constructor always calls.
         return "index=" + index + " " + points[0] + " " + points[1];
      }


      @Override
      public boolean equals(Object object) {
         if (!(object instanceof ConnectionPosition))
            return false;

         ConnectionPosition position = (ConnectionPosition) object;

         // Equal only when index and both anchor reference points match, so a change in group
         // position counts as a move.
         if (index() != position.index())
            return false;

         if (!endPoints()[0].equals(position.endPoints()[0]))
            return false;

         if (!endPoints()[1].equals(position.endPoints()[1]))
            return false;

         return true;
      }

      /**
       * Gets the start and endpoints of the connection's source and target anchors respectively.
       */
      private Point[] endPoints() {
         return points;
      }


      /**
       * Creates the points represent the start and endpoints of the connection (reference points).
       * 
       * @param connection
       *           The connection from which we take the reference points.
       */
      private void setEndPoints(Connection connection) {
         // Anchor reference points, not the routed points, so moving either node changes the
         // position.
         points =
            new Point[] { connection.getSourceAnchor().getReferencePoint(),
               connection.getTargetAnchor().getReferencePoint() };
      }


      /**
       * Gets the index of the connection within the overlapping set of connections.
       */
      private int index() {
         return index;
      }


      /**
       * Sets the index of the connection within the overlapping set of connections.
       * 
       * @param index
       *           The new index of the connection.
       */
      private void setIndex(int index) {
         this.index = index;
      }
   }

   // map used to track the old position of the connections
   // this is used to detect when the real positions (end points) have changed
   private Map< Connection, ConnectionPosition > positions = new HashMap< Connection, ConnectionPosition >();


   /**
    * Removes the connection from all collections, including the map capturing the old positions of the connections.
    * 
    * @param connection
    *           The connection being removed.
    */
   @Override
   public void remove(Connection connection) {
      super.remove(connection);
      // Clearing the old position means a re-added connection starts with no previous position.
      positions.remove(connection);
   }


   /**
    * Check for whether the position of the connection has been modified since it was last recorded, and records the
    * current position.
    * <p>
    * The {@code index} parameter ensures that we can detect redraw for any item in the chain of connections.
    * 
    * @param connection
    *           The connection we are checking.
    * @param index
    *           The index within which it exists within the list of connections overlapping this one.
    */
   private boolean wasMoved(Connection connection, int index) {
      ConnectionPosition current = new ConnectionPosition(connection, index);
      ConnectionPosition previous = positions.get(connection);

      // A first sighting counts as not moved; new connections are caught by the two-point check
      // instead.
      boolean result = (previous == null) ? false : !current.equals(previous);
      positions.put(connection, current);
      return result;
   }

   /**
    * Places a bendpoint next to the midpoint of the connection. The side of the bend point depends on the odd-ness of
    * the index, its distance on the index and the separation.
    */
   @Override
   protected void handleCollision(Connection connection, int index) {
      PointList points = connection.getPoints();

      Point start = getStartPoint(connection);
      connection.translateToRelative(start);

      Point end = getEndPoint(connection);
      connection.translateToRelative(end);

      // Coincident ends would give a zero-length ray and divide by zero below.
      if (start.equals(end))
         return; // don't handle these cases

      // mid point
      Point midPoint = new Point((end.x + start.x) / 2, (end.y + start.y) / 2);

      // the ray is always defined in the same direction
      Ray ray = null;

      // left to right or right to left?
      if ((start.getPosition(end) == PositionConstants.WEST) || (start.getPosition(end) == PositionConstants.NORTH)) {
         // The ray is normalised so that A->B and B->A, which share a group, offset along the same
         // perpendicular. Index parity then puts them on opposite sides.
         ray = new Ray(start, end);
      } else { // right to left or left to right
         ray = new Ray(end, start);
      }

      double length = ray.length();

      // we switch the directions between x and y, therefore the separation would be reversed as well
      double xSeparation = (getSeparation() * ray.x) / length;
      double ySeparation = (getSeparation() * ray.y) / length;


      Point bendpoint;
      if (index % 2 == 0)
         bendpoint =
            new Point(midPoint.x + ((index + 1) / 2) * (-1.0d * ySeparation), midPoint.y + ((index + 1) / 2)
               * xSeparation);
      else
         bendpoint =
            new Point(midPoint.x + ((index + 1) / 2) * ySeparation, midPoint.y + ((index + 1) / 2)
               * (-1.0d * xSeparation));

      LOG.finest("bendpoint=" + bendpoint + " midPoint=" + midPoint);

      // if the point is the same as the midpoint of the source and target anchor locations, then
      if (bendpoint.equals(midPoint)) {
         // simply remove the middle point, if present
         if (points.size() > 2) {
            // Point 1 is the middle point between the two end points.
            points.removePoint(1);
         }
      } else {
         // otherwise insert the new point if not present (2 points in the point list means no middle point)
         if (points.size() == 2) {
            // With only the two end points present, the bendpoint goes between them.
            points.insertPoint(bendpoint, 1);

         }
         // or set the existing one's new coordinates
         else {
            points.setPoint(bendpoint, 1);
         }
      }

      connection.setPoints(points);
   }
}
