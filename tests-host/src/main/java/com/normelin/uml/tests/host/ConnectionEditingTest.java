/*
 * Drives a class diagram editor through the HostTests helpers: it opens a Java project with given
 * types, runs actions by id on model objects and undoes a given number of steps. The tests cover
 * adding each kind of relationship for a selection, splitting and merging an association and then
 * undoing back to the first state, and the bendpoints and routing of connections. The private
 * helpers build bendpoint requests against a connection's edit part, execute the command that part
 * returns, and read its polyline figure.
 */
package com.normelin.uml.tests.host;

import static com.normelin.uml.cls.controller.action.AddRelationshipsAction.*;
import static com.normelin.uml.model.RelationshipType.*;
import static com.normelin.uml.tests.host.HostTests.*;
import static org.eclipse.gef.RequestConstants.*;
import static org.junit.Assert.*;

import com.normelin.uml.cls.controller.action.*;
import com.normelin.uml.cls.model.*;
import com.normelin.uml.controller.action.RouteConnectionAction;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.model.command.ChangeConstraintCommand;
import com.normelin.uml.model.diagram.*;

import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.*;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.Test;

/** Jobs 8 to 10: relationships added for the selection, associations merged and split, bendpoints, routing. */
public class ConnectionEditingTest {

    @Test
    public void addRelationshipsOfEachKind() throws Exception {
        ClassDiagramEditor editor = open(javaProject("add"), "p.A", "p.B", "p.I", "q.Hub", "q.Spoke", "q.Hub.Inner");
        ClassDiagram diagram = editor.diagram();
        // Removes every relationship the diagram opened with, so the list checked below holds only
        // what the five add actions create.
        run(editor, ActionFactory.DELETE.getId(), diagram.relationships().toArray());
        Node a = node(editor, "p.A");
        Node hub = node(editor, "q.Hub");
        run(editor, ID_GENERALIZATION, a);
        run(editor, ID_REALIZATION, a);
        run(editor, ID_ASSOCIATION, hub);
        run(editor, ID_DEPENDENCY, hub);
        run(editor, ID_NESTING, hub);
        // Run on p.A and q.Hub, the five actions add one relationship of each kind, with two
        // associations from q.Hub: one to itself and one to q.Spoke.
        assertEquals("[ASSOCIATION q.Hub-q.Hub, ASSOCIATION q.Hub-q.Spoke, DEPENDENCY q.Hub-p.B, GENERALIZATION p.A-p.B, "
                + "NESTING q.Hub-q.Hub.Inner, REALIZATION p.A-p.I]", relationships(diagram).toString());
        // A generalization from p.A is already on the diagram, so the action has nothing left to
        // add and is disabled.
        assertFalse("added already", action(editor, ID_GENERALIZATION, a).isEnabled());
        undo(editor, 5);
        // Runs with p.A and p.B both selected; the assertion fixes the full set of relationships
        // the diagram holds afterwards.
        run(editor, ID_RELATIONSHIP, a, node(editor, "p.B"));
        assertEquals("[ASSOCIATION p.A-p.B, DEPENDENCY q.Hub-p.B, GENERALIZATION p.A-p.B, REALIZATION p.A-p.I]", relationships(diagram).toString());
    }

    @Test
    public void splitAndMerge() throws Exception {
        ClassDiagramEditor editor = open(javaProject("merge"), "q.Hub", "q.Spoke");
        ClassDiagram diagram = editor.diagram();
        String before = describe(diagram);
        List<Relationship> associations = relationships(diagram, ASSOCIATION);
        // Before the split, one association shows an attribute at both ends.
        assertEquals("truetrue", shown(associations.get(0)));

        // Splitting gives two associations that each show an attribute at one end only; the next
        // assertion checks that they run in opposite directions between the same nodes.
        run(editor, SplitAssociationAction.ID, associations.get(0));
        List<Relationship> pair = relationships(diagram, ASSOCIATION).subList(0, 2);
        assertEquals("truefalse truefalse", shown(pair.get(0)) + " " + shown(pair.get(1)));
        assertSame(pair.get(0).sourceEnd().node(), pair.get(1).targetEnd().node());
        // A half that has one attribute cannot be split again.
        assertFalse("one attribute each", action(editor, SplitAssociationAction.ID, pair.get(0)).isEnabled());
        // Merging is done once with both halves selected and undone, then done with only one half
        // selected.
        run(editor, MergeAssociationsAction.ID, pair.get(0), pair.get(1));
        undo(editor, 1);
        run(editor, MergeAssociationsAction.ID, pair.get(1)); // finds the opposite one
        // After the merge, a single association shows attributes at both ends, and the diagram
        // holds two relationships in all.
        assertEquals("truetrue 2", shown(relationships(diagram, ASSOCIATION).get(0)) + " " + diagram.relationships().size());
        // The two undo steps remove the merge and the split, so the description matches the one
        // taken at the start.
        undo(editor, 2);
        assertEquals(before, describe(diagram));
    }

    @Test
    public void bendpointsAndRouting() throws Exception {
        ClassDiagramEditor editor = open(javaProject("route"), "p.A", "p.B", "q.Hub");
        ClassDiagram diagram = editor.diagram();
        // parallel connections fan out
        Connection bent = relationships(diagram, ASSOCIATION).get(0);
        Connection straight = relationships(diagram, GENERALIZATION).get(0);
        if (figure(editor, bent).getPoints().size() == 2) {
            straight = bent;
            bent = relationships(diagram, GENERALIZATION).get(0);
        }
        assertEquals("2 3", figure(editor, straight).getPoints().size() + " " + figure(editor, bent).getPoints().size());
        // moved while scrolled, the bend stays beside the middle of its ends
        FigureCanvas canvas = (FigureCanvas) editor.getGraphicalViewer().getControl();
        // A -1 width and height keep the figure's preferred size. The node is moved once, then the
        // canvas is scrolled to (400, 300) before the second move, so the bend is placed while the
        // view is scrolled.
        editor.getCommandStack().execute(new ChangeConstraintCommand(node(editor, "p.B"), new Rectangle(1500, 1300, -1, -1)));
        processEvents();
        canvas.scrollTo(400, 300);
        editor.getCommandStack().execute(new ChangeConstraintCommand(node(editor, "p.B"), new Rectangle(1500, 1350, -1, -1)));
        processEvents();
        PointList fanned = figure(editor, bent).getPoints();
        // The bend (point 1) must lie within 12 pixels of the middle of the two ends, which is
        // taken as (first + last) * 0.5; ends at (0, 0) and (200, 100) give (100, 50). The message
        // holds the view location and the points, for diagnosis.
        assertTrue(canvas.getViewport().getViewLocation() + Arrays.toString(fanned.toIntArray()), fanned.getPoint(1).getDistance(fanned.getFirstPoint().getTranslated(fanned.getLastPoint()).scale(0.5)) < 12);
        canvas.scrollTo(0, 0);
        // Scrolls back and undoes both moves, so the checks below start from the opened layout.
        undo(editor, 2);

        // Creates a bend at (150, 250) and moves it to (160, 260); the model and the figure must
        // both show the moved point.
        move(editor, straight, REQ_CREATE_BENDPOINT, new Point(150, 250));
        move(editor, straight, REQ_MOVE_BENDPOINT, new Point(160, 260));
        PointList points = figure(editor, straight).getPoints();
        assertEquals("[Point(160, 260)] Point(160, 260)", straight.bendpoints() + " " + points.getPoint(1));
        // onto the line between its neighbours
        BendpointRequest drag = request(editor, straight, REQ_MOVE_BENDPOINT, points.getFirstPoint().getTranslated(points.getLastPoint()).scale(0.5));
        GraphicalEditPart part = part(editor, straight);
        // The command is taken while source feedback is shown, as during a real drag, and the
        // feedback is erased afterwards.
        part.showSourceFeedback(drag);
        editor.getCommandStack().execute(part.getCommand(drag));
        part.eraseSourceFeedback(drag);
        assertEquals(0, straight.bendpointCount());
        undo(editor, 1);
        // The undo brings the bend back; routing both connections then clears every bendpoint.
        run(editor, RouteConnectionAction.ID, straight, bent);
        assertEquals(0, straight.bendpointCount() + bent.bendpointCount());

        Node hub = node(editor, "q.Hub");
        // The second association is the one the assertions treat as a loop on q.Hub: its third
        // point starts beyond the box's bottom-right corner, and after the TOP_LEFT corner action
        // it lies above and left of the box.
        Connection loop = relationships(diagram, ASSOCIATION).get(1);
        // The box is read once, before the corner action, and serves both checks.
        Rectangle box = part(editor, hub).getFigure().getBounds();
        Point corner = figure(editor, loop).getPoints().getPoint(2);
        assertTrue(corner + " " + box, corner.x > box.right() && corner.y > box.bottom());
        run(editor, Node.Corner.TOP_LEFT.toString(), hub);
        corner = figure(editor, loop).getPoints().getPoint(2);
        assertTrue(corner + " " + box, corner.x < box.x && corner.y < box.y);
    }

    /**
     * Builds a bendpoint request whose source is the connection's edit part, with the location
     * taken as given.
     */
    private static BendpointRequest request(ClassDiagramEditor editor, Connection connection, Object type, Point location) {
        BendpointRequest request = new BendpointRequest();
        request.setType(type);
        request.setSource((ConnectionEditPart) part(editor, connection));
        request.setLocation(location);
        return request;
    }

    private static void move(ClassDiagramEditor editor, Connection connection, Object type, Point location) {
        // Executes the command at once, without showing feedback first.
        editor.getCommandStack().execute(part(editor, connection).getCommand(request(editor, connection, type, location)));
    }

    private static PolylineConnection figure(ClassDiagramEditor editor, Object connection) {
        // Requires the model to be shown by a connection whose figure is a PolylineConnection.
        return (PolylineConnection) part(editor, connection).getFigure();
    }

    /** Which ends show an attribute, e.g. "truefalse". */
    private static String shown(Relationship relationship) {
        Association association = (Association) relationship;
        // The source end comes first, then the target end.
        return "" + (association.sourceEnd().attributeNode() != null) + (association.targetEnd().attributeNode() != null);
    }
}
