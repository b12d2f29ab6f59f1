package com.normelin.uml.tests.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.controller.action.AddRelationshipsAction;
import com.normelin.uml.cls.controller.action.MergeAssociationsAction;
import com.normelin.uml.cls.controller.action.SplitAssociationAction;
import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.RelationshipAddOptions;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.controller.action.RouteConnectionAction;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.diagram.Connection;
import com.normelin.uml.model.diagram.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.After;
import org.junit.Test;

/**
 * Jobs 8, 9 and 10: relationships added for the selection, associations merged and split,
 * bendpoints and the routing of connections.
 */
public class ConnectionEditingTest {

    @After
    public void cleanUp() throws Exception {
        HostTests.cleanUp();
    }

    @Test
    public void relationshipsOfEachKindAreAddedForTheSelection() throws Exception {
        IJavaProject project = DiagramFixtures.hubProject("add");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls");
        ClassDiagram diagram = (ClassDiagram) editor.diagram();
        RelationshipAddOptions none = new RelationshipAddOptions();
        none.setAddGeneralizations(false);
        none.setAddRealizations(false);
        none.setAddAssociations(false);
        none.setAddNestingRelationships(false);
        diagram.setRelationshipAddOptions(none);
        String[] types = { "p.A", "p.B", "p.I", "q.Hub", "q.Spoke", "q.Tool", "q.Hub.Inner" };
        for (int i = 0; i < types.length; i++) {
            JavaDiagrams.add(editor, project.findType(types[i]), new Point(20 + 160 * i, 20));
        }
        assertTrue(diagram.relationships().isEmpty());
        Node a = JavaDiagrams.node(editor, "p.A");
        Node hub = JavaDiagrams.node(editor, "q.Hub");
        String inner = ((RelationshipNode) diagram.nodes().get(6)).model().identifier().qualifiedName();

        DiagramFixtures.run(editor, AddRelationshipsAction.ID_GENERALIZATION, a);
        DiagramFixtures.run(editor, AddRelationshipsAction.ID_REALIZATION, a);
        assertEquals("[GENERALIZATION p.A-p.B, REALIZATION p.A-p.I]", DiagramFixtures.relationships(diagram).toString());
        DiagramFixtures.run(editor, AddRelationshipsAction.ID_ASSOCIATION, hub);
        DiagramFixtures.run(editor, AddRelationshipsAction.ID_DEPENDENCY, hub);
        DiagramFixtures.run(editor, AddRelationshipsAction.ID_NESTING, hub);
        List<String> added = DiagramFixtures.relationships(diagram);
        assertEquals(added.toString(), 7, added.size());
        assertTrue(added.toString(), added.containsAll(Arrays.asList("ASSOCIATION q.Hub-q.Hub", "ASSOCIATION q.Hub-q.Spoke",
                "DEPENDENCY q.Hub-q.Tool", "NESTING q.Hub-" + inner)));
        assertFalse("nothing left to add", DiagramFixtures.action(editor, AddRelationshipsAction.ID_RELATIONSHIP, a, hub).isEnabled());

        for (int i = 0; i < 5; i++) {
            editor.getCommandStack().undo();
        }
        assertTrue(diagram.relationships().isEmpty());
        DiagramFixtures.run(editor, AddRelationshipsAction.ID_RELATIONSHIP, a);
        assertEquals("[ASSOCIATION p.A-p.B, GENERALIZATION p.A-p.B, REALIZATION p.A-p.I]", DiagramFixtures.relationships(diagram).toString());
    }

    @Test
    public void bidirectionalAssociationSplitsAndMergesBack() throws Exception {
        IJavaProject project = DiagramFixtures.hubProject("merge");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("q.Hub"), project.findType("q.Spoke"));
        ClassDiagram diagram = (ClassDiagram) editor.diagram();
        String before = DiagramFixtures.describe(diagram);
        Association both = pair(diagram).get(0);
        Association self = (Association) JavaDiagrams.node(editor, "q.Hub").sourceConnections().stream()
                .filter(Connection::isSelfConnection).findFirst().get();
        assertEquals("[hub, spoke]", attributes(diagram));

        DiagramFixtures.run(editor, SplitAssociationAction.ID, both);
        List<Association> pair = pair(diagram);
        assertEquals(2, pair.size());
        assertEquals(pair.get(0).sourceEnd().node(), pair.get(1).targetEnd().node());
        assertEquals("[hub, spoke]", attributes(diagram));
        assertFalse("one attribute each", DiagramFixtures.action(editor, SplitAssociationAction.ID, pair.get(0)).isEnabled());
        assertFalse("not opposite", DiagramFixtures.action(editor, MergeAssociationsAction.ID, self, pair.get(0)).isEnabled());

        DiagramFixtures.run(editor, MergeAssociationsAction.ID, pair.get(0), pair.get(1));
        assertEquals(1, pair(diagram).size());
        assertEquals("[hub, spoke]", attributes(diagram));
        editor.getCommandStack().undo();
        DiagramFixtures.run(editor, MergeAssociationsAction.ID, pair.get(1));
        assertEquals(1, pair(diagram).size());
        assertEquals("[hub, spoke]", attributes(diagram));
        editor.getCommandStack().undo();
        editor.getCommandStack().undo();
        assertEquals(before, DiagramFixtures.describe(diagram));
    }

    @Test
    public void bendpointsRoutingFanAndSelfConnectionCorner() throws Exception {
        IJavaProject project = DiagramFixtures.hubProject("route");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.A"), project.findType("p.B"),
                project.findType("q.Hub"));
        ClassDiagram diagram = (ClassDiagram) editor.diagram();
        Connection generalization = DiagramFixtures.relationships(diagram, RelationshipType.GENERALIZATION).get(0);
        Connection association = DiagramFixtures.relationships(diagram, RelationshipType.ASSOCIATION).stream()
                .filter(c -> !c.isSelfConnection()).findFirst().get();

        // parallel connections are fanned out: one goes straight, the other bends beside it
        boolean fanned = figure(editor, association).getPoints().size() == 3;
        Connection bent = fanned ? association : generalization;
        Connection straight = fanned ? generalization : association;
        assertEquals(2, figure(editor, straight).getPoints().size());
        assertEquals(3, figure(editor, bent).getPoints().size());
        // dragging the routed point makes it a bendpoint of the connection
        move(editor, bent, RequestConstants.REQ_MOVE_BENDPOINT, new Point(300, 300));
        assertEquals(Arrays.asList(new Point(300, 300)), bent.bendpoints());

        move(editor, straight, RequestConstants.REQ_CREATE_BENDPOINT, new Point(150, 250));
        move(editor, straight, RequestConstants.REQ_MOVE_BENDPOINT, new Point(160, 260));
        assertEquals(Arrays.asList(new Point(160, 260)), straight.bendpoints());
        assertEquals(new Point(160, 260), figure(editor, straight).getPoints().getPoint(1));
        // a bendpoint dragged onto the straight line between its neighbours is deleted
        PointList points = figure(editor, straight).getPoints();
        BendpointRequest drag = request(editor, straight, RequestConstants.REQ_MOVE_BENDPOINT,
                points.getFirstPoint().getTranslated(points.getLastPoint()).scale(0.5));
        GraphicalEditPart part = DiagramFixtures.part(editor, straight);
        part.showSourceFeedback(drag);
        DiagramFixtures.execute(editor, part.getCommand(drag));
        part.eraseSourceFeedback(drag);
        assertTrue(straight.bendpoints().isEmpty());
        editor.getCommandStack().undo();
        assertEquals(1, straight.bendpointCount());

        DiagramFixtures.run(editor, RouteConnectionAction.ID, straight, bent);
        assertTrue(straight.bendpoints().isEmpty() && bent.bendpoints().isEmpty());

        // the self-connection loops around the corner chosen
        Node hub = JavaDiagrams.node(editor, "q.Hub");
        Connection loop = hub.sourceConnections().stream().filter(Connection::isSelfConnection).findFirst().get();
        Rectangle box = DiagramFixtures.part(editor, hub).getFigure().getBounds();
        Point corner = figure(editor, loop).getPoints().getPoint(2);
        assertTrue(corner + " " + box, corner.x > box.right() && corner.y > box.bottom());
        DiagramFixtures.run(editor, Node.Corner.TOP_LEFT.toString(), hub);
        assertEquals(Node.Corner.TOP_LEFT, hub.selfConnectionCorner());
        corner = figure(editor, loop).getPoints().getPoint(2);
        assertEquals(5, figure(editor, loop).getPoints().size());
        assertTrue(corner + " " + box, corner.x < box.x && corner.y < box.y);
    }

    /** A drag of the connection's first bendpoint (or its creation) to the location. */
    private static BendpointRequest request(DiagramEditor editor, Connection connection, Object type, Point location) {
        BendpointRequest request = new BendpointRequest();
        request.setType(type);
        request.setSource((ConnectionEditPart) DiagramFixtures.part(editor, connection));
        request.setLocation(location);
        return request;
    }

    private static void move(DiagramEditor editor, Connection connection, Object type, Point location) {
        DiagramFixtures.execute(editor, DiagramFixtures.part(editor, connection).getCommand(request(editor, connection, type, location)));
    }

    private static PolylineConnection figure(DiagramEditor editor, Object connection) {
        return (PolylineConnection) DiagramFixtures.part(editor, connection).getFigure();
    }

    /** The associations between q.Hub and q.Spoke. */
    private static List<Association> pair(ClassDiagram diagram) {
        List<Association> pair = new ArrayList<Association>();
        for (Object association : DiagramFixtures.relationships(diagram, RelationshipType.ASSOCIATION)) {
            if (!((Association) association).isSelfConnection()) {
                pair.add((Association) association);
            }
        }
        return pair;
    }

    /** The attributes the associations between q.Hub and q.Spoke show, sorted. */
    private static String attributes(ClassDiagram diagram) {
        List<String> names = new ArrayList<String>();
        for (Association association : pair(diagram)) {
            for (AssociationEnd end : Arrays.asList(association.sourceEnd(), association.targetEnd())) {
                if (end.attributeNode() != null) {
                    names.add(end.attributeNode().model().name());
                }
            }
        }
        Collections.sort(names);
        return names.toString();
    }
}
