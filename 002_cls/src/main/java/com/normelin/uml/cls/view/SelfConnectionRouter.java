package com.normelin.uml.cls.view;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.diagram.Node;
import com.normelin.uml.view.ConnectionFigure;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * This class is built for handling connections that have the same source and target anchors.
 * <p>
 * It will handle the routing of a connection if and only if the source and target nodes are the same (not taking into
 * account what is attached to these).
 */
public class SelfConnectionRouter extends AutomaticRouter {
   private static final Logger LOG = FeatureActivator.logger(SelfConnectionRouter.class);


   @Override
   protected Object createHashKey(Connection connection) {
      // identify the connection as coming from the node
      return getFigure(connection);
   }


   /**
    * Only connections that have the same owner for both anchors are considered.
    */
   @Override
   public boolean isHandled(Connection connection) {
      LOG.finest("isHandled()=" + (connection.getSourceAnchor().getOwner() == connection.getTargetAnchor().getOwner()));
      return connection.getSourceAnchor().getOwner() == connection.getTargetAnchor().getOwner();
   }


   // The relative position (index) of each connection; a change causes it to be re-drawn.
   private Map< Connection, Integer > indexes = new HashMap< Connection, Integer >();


   /**
    * Overridden to remove the index.
    */
   @Override
   public void remove(Connection connection) {
      super.remove(connection);
      indexes.remove(connection);
   }


   /**
    * A collision is reported if the connection has no bendpoints yet or if its index has changed. The
    * {@link #indexes} keep track of the previous indexes.
    */
   @Override
   protected boolean detectCollision(Connection connection, int index) {
      Integer previous = indexes.get(connection);

      // unknown, but probably either new or modified (horizontal direct)
      boolean result = connection.getPoints().size() == 2 || previous == null || !previous.equals(index);
      indexes.put(connection, index);

      LOG.finest("result=" + result + " " + connection);
      return result;
   }


   /**
    * Replaces the inner points of the connection with three bendpoints around the node's corner.
    */
   @Override
   protected void handleCollision(Connection connection, int index) {
      PointList points = connection.getPoints();

      // remove all inner points
      int size = points.size();
      // Removing position 1 size-2 times leaves only the end points; for example, 5 points take 3
      // removals.
      for (int i = 1; i < size - 1; i++) {
         points.removePoint(1);
      }

      // add the right bendpoints
      for (int i = 0; i < 3; i++) {
         // Bendpoints 0, 1 and 2 go into positions 1 to 3, so the result always has 5 points.
         points.insertPoint(getBendpoint(connection, index, i), i + 1);
      }

      connection.setPoints(points);
      LOG.finest(connection.toString());
   }

   /**
    * Shared mutable points are returned by getStartPoint and getEndPoint. The next call on any
    * instance overwrites a point returned earlier.
    */
   private static final Point START = new Point();
   private static final Point END = new Point();


   /**
    * Finds the point near the {@link Node.Corner} from which the connection is to start.
    */
   @Override
   protected Point getStartPoint(Connection connection) {
      // Bendpoint 0 is the reference, so the anchor picks the border point facing the first bend.
      // getEndPoint uses bendpoint 2.
      Point ref =
         getBendpoint(connection,
            connections.indexOf(createHashKey(connection), connection), 0);
      return START.setLocation(connection.getSourceAnchor().getLocation(ref));
   }


   /**
    * Finds the point near the {@link Node.Corner} where the connection is to end.
    */
   @Override
   protected Point getEndPoint(Connection connection) {
      Point ref =
         getBendpoint(connection,
            connections.indexOf(createHashKey(connection), connection), 2);
      return END.setLocation(connection.getTargetAnchor().getLocation(ref));
   }


   /**
    * Defines the position of the internal points around the corner of the figure.
    * 
    * @param connection
    *           The connection for which the bendpoint is computed.
    * @param index
    *           The index of the connection among the self connections of the figure.
    * @param location
    *           The number of the bendpoint.
    * @return The bendpoint in absolute coordinates.
    */
   protected Point getBendpoint(Connection connection, int index, int location) {
      // determine the corner based on the connection settings
      Node.Corner corner = Node.Corner.BOTTOM_RIGHT;
      if (connection instanceof ConnectionFigure) {
         corner = ((ConnectionFigure) connection).selfConnectionCorner();
      }

      // we subtract/add the separation depending on the position of the point
      // from the top of bottom of the corners
      Point point = corner.getLocation(getFigure(connection).getBounds());
      // The offset grows with the index, so loops nest. With the default of 10, index 0 sits 10
      // away from the corner and index 1 sits 20 away.
      int separation = getSeparation() * (index + 1);
      Point bendpoint =
         point.getTranslated(corner.signX(location) * separation, corner.signY(location) * separation);
      // Corner bounds are taken as relative coordinates and converted to absolute.
      connection.translateToAbsolute(bendpoint);// assume that it is in relative coordinates
      return bendpoint;
   }


   /**
    * Get the {@link IFigure} to return it's bounds.
    * 
    * @param connection
    *           The connection which helps to help find the figure of interest.
    */
   protected IFigure getFigure(Connection connection) {
      // Used both as the group key and for the corner bounds. For handled connections it is also
      // the target owner.
      return connection.getSourceAnchor().getOwner();
   }
}
