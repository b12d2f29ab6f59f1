package com.normelin.uml.tests.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.controller.action.AutoLocateActionDelegate;
import com.normelin.uml.controller.action.MultiSelectAction;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.diagram.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.After;
import org.junit.Test;

/**
 * Jobs 5, 6 and 7: nodes moved, resized, sized and placed automatically; nodes and connections
 * selected and deleted; all undoable.
 */
public class NodeEditingTest {

    @After
    public void cleanUp() throws Exception {
        HostTests.cleanUp();
    }

    @Test
    public void nodeMovesResizesAutoSizesAndAutoLocatesUndoably() throws Exception {
        IJavaProject project = DiagramFixtures.javaProject("move");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.B"), project.findType("p.I"));
        ClassifierNode b = (ClassifierNode) JavaDiagrams.node(editor, "p.B");
        GraphicalEditPart part = DiagramFixtures.part(editor, b);
        Rectangle start = part.getFigure().getBounds().getCopy();
        Rectangle moved = start.getTranslated(30, 40);
        Rectangle resized = new Rectangle(moved.getLocation(), moved.getSize().expand(50, 30));

        ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
        move.setEditParts(part);
        move.setMoveDelta(new Point(30, 40));
        DiagramFixtures.execute(editor, part.getCommand(move));
        assertEquals(moved, bounds(editor, b));
        ChangeBoundsRequest resize = new ChangeBoundsRequest(RequestConstants.REQ_RESIZE);
        resize.setEditParts(part);
        resize.setSizeDelta(new Dimension(50, 30));
        resize.setResizeDirection(PositionConstants.SOUTH_EAST);
        DiagramFixtures.execute(editor, part.getCommand(resize));
        assertEquals(resized, b.position());
        assertEquals(resized, bounds(editor, b));
        assertFalse("a resized node keeps its size", b.classifierDisplayOptions().autoSize());

        editor.getCommandStack().undo();
        assertEquals(moved, bounds(editor, b));
        assertTrue(b.classifierDisplayOptions().autoSize());
        editor.getCommandStack().undo();
        assertEquals(start, bounds(editor, b));
        editor.getCommandStack().redo();
        editor.getCommandStack().redo();
        assertEquals(resized, bounds(editor, b));

        DiagramFixtures.run(editor, ClassDiagramEditor.DISPLAY + "autosize", b);
        assertTrue(b.classifierDisplayOptions().autoSize());
        assertEquals(new Rectangle(resized.getLocation(), part.getFigure().getPreferredSize()), bounds(editor, b));

        AutoLocateActionDelegate autoLocate = new AutoLocateActionDelegate();
        Action proxy = new Action() {
        };
        autoLocate.setActivePart(proxy, editor);
        autoLocate.selectionChanged(proxy, editor.getGraphicalViewer().getSelection());
        assertTrue(proxy.isEnabled());
        autoLocate.run(proxy);
        assertNull(b.position());
        Rectangle i = bounds(editor, JavaDiagrams.node(editor, "p.I"));
        assertEquals("beside the other nodes", new Point(i.right() + 20, i.y), bounds(editor, b).getLocation());
        editor.getCommandStack().undo();
        assertEquals(resized.getLocation(), bounds(editor, b).getLocation());
    }

    @Test
    public void deleteRemovesAConnectionAndANodeSelectedWithItsConnectionUndoably() throws Exception {
        IJavaProject project = DiagramFixtures.javaProject("delete");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.A"), project.findType("p.B"),
                project.findType("p.I"));
        ClassDiagram diagram = (ClassDiagram) editor.diagram();
        String before = DiagramFixtures.describe(diagram);
        Node i = JavaDiagrams.node(editor, "p.I");
        Object realization = i.targetConnections().get(0);
        Object association = DiagramFixtures.relationships(diagram, RelationshipType.ASSOCIATION).get(0);

        DiagramFixtures.run(editor, ActionFactory.DELETE.getId(), i, realization, association);
        assertEquals(2, diagram.nodes().size());
        assertEquals("[GENERALIZATION p.A-p.B]", DiagramFixtures.relationships(diagram).toString());
        assertNull(editor.getGraphicalViewer().getEditPartRegistry().get(realization));
        editor.getCommandStack().undo();
        assertEquals(before, DiagramFixtures.describe(diagram));
        DiagramFixtures.part(editor, realization);
    }

    @Test
    public void selectAllNodesOrConnectionsThenDeleteAllAndUndo() throws Exception {
        IJavaProject project = DiagramFixtures.javaProject("select");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.A"), project.findType("p.B"),
                project.findType("p.I"));
        ClassDiagram diagram = (ClassDiagram) editor.diagram();
        String before = DiagramFixtures.describe(diagram);
        List<Object> all = new ArrayList<Object>(diagram.nodes());
        assertEquals(3, diagram.relationships().size());

        DiagramFixtures.run(editor, MultiSelectAction.ID_CONNECTIONS);
        assertEquals(new HashSet<Object>(diagram.relationships()), selected(editor));
        DiagramFixtures.run(editor, MultiSelectAction.ID_NODES);
        assertEquals(new HashSet<Object>(all), selected(editor));
        DiagramFixtures.run(editor, MultiSelectAction.ID_ALL);
        all.addAll(diagram.relationships());
        assertEquals(new HashSet<Object>(all), selected(editor));

        DiagramFixtures.run(editor, ActionFactory.DELETE.getId(), all.toArray());
        assertTrue(diagram.nodes().isEmpty());
        assertTrue(editor.diagramEditPart().getChildren().isEmpty());
        editor.getCommandStack().undo();
        assertEquals(before, DiagramFixtures.describe(diagram));
    }

    private static Rectangle bounds(DiagramEditor editor, Object model) {
        return DiagramFixtures.part(editor, model).getFigure().getBounds().getCopy();
    }

    private static HashSet<Object> selected(DiagramEditor editor) {
        HashSet<Object> models = new HashSet<Object>();
        for (Object part : editor.getGraphicalViewer().getSelectedEditParts()) {
            models.add(((EditPart) part).getModel());
        }
        return models;
    }
}
