package com.normelin.uml.tests.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassNode;
import com.normelin.uml.controller.action.AddClassifierFromDialogAction;
import com.normelin.uml.controller.request.DefaultCreationFactory;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.diagram.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.junit.After;
import org.junit.Test;

/**
 * Jobs 3 and 4: Java types come onto a diagram from the type dialog and dropped from the
 * workbench, with their compartments and relationships, laid out.
 */
public class AddNodesTest {

    @After
    public void cleanUp() throws Exception {
        HostTests.cleanUp();
    }

    @Test
    public void typePickedInTheDialogIsAddedWithItsRelationships() throws Exception {
        IJavaProject project = DiagramFixtures.hubProject("dialog");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("q.Spoke"));
        IAction add = editor.getActionRegistry().getAction(AddClassifierFromDialogAction.ID + ".java");

        answerTypeDialog(IDialogConstants.CANCEL_ID);
        add.run();
        assertEquals(1, editor.diagram().nodes().size());
        answerTypeDialog(IDialogConstants.OK_ID);
        add.run();
        Node hub = JavaDiagrams.node(editor, "q.Hub");
        assertTrue(String.valueOf(hub), hub instanceof ClassNode);
        assertEquals(editor.mouseLocation(), hub.position().getLocation());
        assertEquals(Arrays.asList("spoke", "next", "use"), JavaDiagrams.rows(editor, "q.Hub"));
        assertEquals("[ASSOCIATION q.Hub-q.Hub, ASSOCIATION q.Hub-q.Spoke]",
                DiagramFixtures.relationships((ClassDiagram) editor.diagram()).toString());
        answerTypeDialog(IDialogConstants.OK_ID);
        add.run();
        assertEquals("not twice", 2, editor.diagram().nodes().size());
    }

    @Test
    public void droppedPackageUnitAndTypeAreAddedRelatedAndLaidOutAroundTheDrop() throws Exception {
        IJavaProject project = DiagramFixtures.hubProject("drop");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.B"));
        ClassDiagram diagram = (ClassDiagram) editor.diagram();
        Object[] dropped = { project.findType("q.Hub").getPackageFragment(), project.findType("p.A").getCompilationUnit(),
                project.findType("p.I") };
        Point drop = new Point(600, 500);

        DiagramFixtures.execute(editor, drop(editor, drop, dropped));
        assertEquals(6, diagram.nodes().size());
        assertEquals("[ASSOCIATION p.A-p.B, ASSOCIATION q.Hub-q.Hub, ASSOCIATION q.Hub-q.Spoke, GENERALIZATION p.A-p.B, REALIZATION p.A-p.I]",
                DiagramFixtures.relationships(diagram).toString());
        List<Rectangle> figures = new ArrayList<Rectangle>();
        Rectangle block = null;
        for (Node node : diagram.nodes()) {
            Rectangle bounds = DiagramFixtures.part(editor, node).getFigure().getBounds().getCopy();
            for (Rectangle other : figures) {
                assertFalse(bounds + " overlaps " + other, bounds.intersects(other));
            }
            figures.add(bounds);
            if (node != diagram.nodes().get(0)) {
                block = block == null ? bounds : block.union(bounds);
            }
        }
        Point center = block.getCenter();
        assertTrue("dropped nodes " + block + " centred on " + drop, Math.abs(center.x - drop.x) <= 2 && Math.abs(center.y - drop.y) <= 2);

        assertNull("all there already", drop(editor, drop, dropped));
        editor.getCommandStack().undo();
        assertEquals(1, diagram.nodes().size());
        assertTrue(diagram.relationships().isEmpty());
    }

    /** The command of a drop of the elements, as the editor's drop listener requests it. */
    private static Command drop(DiagramEditor editor, Point location, Object... elements) {
        CreateRequest request = new CreateRequest();
        request.setFactory(new DefaultCreationFactory(new StructuredSelection(elements), DiagramEditor.FILE_DROP));
        request.setLocation(location);
        return editor.diagramEditPart().getCommand(request);
    }

    /**
     * Answers the type dialog the next action opens: types q.Hub into its filter and, once a type
     * matches, presses the button (cancel at once; cancel too after 30 s without match).
     */
    private static void answerTypeDialog(final int button) {
        final Display display = HostTests.display();
        display.timerExec(200, new Runnable() {
            private int tries;

            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && shell.getData() instanceof SelectionDialog) {
                        Text filter = find(shell, Text.class, null);
                        if (!"q.Hub".equals(filter.getText())) {
                            filter.setText("q.Hub");
                        }
                        int id = tries > 300 ? IDialogConstants.CANCEL_ID : button;
                        Button pressed = find(shell, Button.class, id);
                        if (id == IDialogConstants.CANCEL_ID || pressed.isEnabled()) {
                            pressed.notifyListeners(SWT.Selection, new Event());
                            return;
                        }
                    }
                }
                if (tries++ < 600) {
                    display.timerExec(100, this);
                }
            }
        });
    }

    private static <T extends Control> T find(Composite parent, Class<T> type, Object data) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (data == null || data.equals(child.getData()))) {
                return type.cast(child);
            }
            T found = child instanceof Composite ? find((Composite) child, type, data) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
