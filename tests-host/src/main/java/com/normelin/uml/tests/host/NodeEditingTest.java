/*
 * Drives the class-diagram editor the way a user does, through its registered actions, GEF
 * requests and its command stack. After each step it checks both the model objects and the figures
 * of their edit parts. Each test builds its own Java project and editor through the host helpers,
 * so the tests share no state. bounds and selected read figure geometry and the selected models.
 * answerTypeDialog and find answer the modal type dialog by polling on the UI thread; the polling
 * must be armed before the action that opens the dialog runs.
 */
package com.normelin.uml.tests.host;

import static com.normelin.uml.model.RelationshipType.REALIZATION;
import static com.normelin.uml.tests.host.HostTests.*;
import static org.junit.Assert.*;

import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.*;
import com.normelin.uml.controller.action.*;
import com.normelin.uml.controller.request.DefaultCreationFactory;
import com.normelin.uml.model.diagram.Node;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.*;
import org.eclipse.gef.*;
import org.eclipse.gef.requests.*;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.*;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.junit.*;

/** Jobs 3 to 7: types added by the type dialog and by drops; nodes moved, sized, placed, selected, deleted. */
public class NodeEditingTest {

    @Test
    public void typesComeFromTheTypeDialogAndByDrops() throws Exception {
        IJavaProject project = javaProject("add");
        ClassDiagramEditor editor = open(project, "q.Spoke");
        ClassDiagram diagram = editor.diagram();
        // The timer is scheduled first; while the action waits on the modal dialog, the dialog's
        // event loop dispatches the timer, which fills in q.Hub and presses the default button.
        answerTypeDialog();
        editor.getActionRegistry().getAction(AddClassifierFromDialogAction.ID + ".java").run();
        // Adding q.Hub also adds its relationships: one to itself and one to q.Spoke, which is
        // already on the diagram.
        assertEquals("[spoke, next, use]", rows(editor, "q.Hub").toString());
        assertEquals("[ASSOCIATION q.Hub-q.Hub, ASSOCIATION q.Hub-q.Spoke]", relationships(diagram).toString());

        CreateRequest drop = new CreateRequest();
        // The drop carries q.Hub's package, A's compilation unit, p.I and p.B. The expected string
        // shows p.A, p.B and p.I added and no second copy of the types already shown.
        drop.setFactory(new DefaultCreationFactory(new StructuredSelection(new Object[] { project.findType("q.Hub").getPackageFragment(),
                project.findType("p.A").getCompilationUnit(), project.findType("p.I"), project.findType("p.B") }), ClassDiagramEditor.FILE_DROP));
        drop.setLocation(new Point(600, 500));
        editor.getCommandStack().execute(editor.diagramEditPart().getCommand(drop));
        assertEquals("[ASSOCIATION p.A-p.B, ASSOCIATION q.Hub-q.Hub, ASSOCIATION q.Hub-q.Spoke, GENERALIZATION p.A-p.B, REALIZATION p.A-p.I]",
                relationships(diagram).toString());
        Rectangle dropped = null;
        // Indices 2 to 4 are the three nodes the drop added after the two q types. Their united
        // bounds must be centred on the drop point within 3 pixels, so the group is laid out
        // around the location and does not start at it.
        for (Node node : diagram.nodes().subList(2, 5)) {
            dropped = dropped == null ? bounds(editor, node) : dropped.union(bounds(editor, node));
        }
        assertTrue(dropped + " centred", dropped.getCenter().getDistance(drop.getLocation()) < 3);
        // A second drop of the same selection finds every element already shown and yields no
        // command.
        assertNull("there already", editor.diagramEditPart().getCommand(drop));
    }

    @Test
    public void moveResizeAutoSizeAutoLocate() throws Exception {
        ClassDiagramEditor editor = open(javaProject("move"), "p.B", "p.I");
        ClassifierNode b = (ClassifierNode) node(editor, "p.B");
        GraphicalEditPart part = part(editor, b);
        Rectangle start = bounds(editor, b);
        // The expected bounds after a move by (30, 40) and then a south-east resize by (50, 30).
        // For example, a start of (20, 20, 100, 60) ends as (50, 60, 150, 90).
        Rectangle resized = new Rectangle(start.x + 30, start.y + 40, start.width + 50, start.height + 30);
        ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
        request.setEditParts(part);
        request.setMoveDelta(new Point(30, 40));
        editor.getCommandStack().execute(part(editor, b).getCommand(request));
        // The same request is reused for the resize. Its move delta is reset to zero so the resize
        // does not move the node a second time.
        request.setType(RequestConstants.REQ_RESIZE);
        request.setMoveDelta(new Point());
        request.setSizeDelta(new Dimension(50, 30));
        request.setResizeDirection(PositionConstants.SOUTH_EAST);
        editor.getCommandStack().execute(part(editor, b).getCommand(request));
        // A manual resize stores the bounds as the node's position and turns auto size off.
        assertEquals(resized + " false", b.position() + " " + b.classifierDisplayOptions().autoSize());
        assertEquals(resized, bounds(editor, b));
        // Undoing both commands restores the start bounds with auto size on; the two redos replay
        // them in the same order.
        undo(editor, 2);
        assertEquals(start + " true", bounds(editor, b) + " " + b.classifierDisplayOptions().autoSize());
        editor.getCommandStack().redo();
        editor.getCommandStack().redo();
        assertEquals(resized, bounds(editor, b));

        run(editor, ClassDiagramEditor.DISPLAY + "autosize", b);
        // The autosize action keeps the node's location and takes the figure's preferred size.
        assertEquals(new Rectangle(resized.getLocation(), part.getFigure().getPreferredSize()), bounds(editor, b));
        AutoLocateActionDelegate autoLocate = new AutoLocateActionDelegate();
        // An empty action stands in for the IAction the workbench passes to an action delegate.
        // The delegate gets its editor from setActivePart and its selection from selectionChanged,
        // both before run.
        IAction proxy = new Action() {
        };
        autoLocate.setActivePart(proxy, editor);
        autoLocate.selectionChanged(proxy, editor.getGraphicalViewer().getSelection());
        autoLocate.run(proxy);
        // Auto locate clears the stored position. The node is then placed 20 pixels right of p.I's
        // figure, with their tops aligned.
        assertNull(b.position());
        Rectangle i = bounds(editor, node(editor, "p.I"));
        assertEquals("beside the others", new Point(i.right() + 20, i.y), bounds(editor, b).getLocation());
        // One undo brings back the location the node had after the resize.
        undo(editor, 1);
        assertEquals(resized.getLocation(), bounds(editor, b).getLocation());
    }

    @Test
    public void selectAndDelete() throws Exception {
        ClassDiagramEditor editor = open(javaProject("delete"), "p.A", "p.B", "p.I");
        ClassDiagram diagram = editor.diagram();
        String before = describe(diagram);
        Set<Object> all = new HashSet<Object>(diagram.nodes());
        // Each multi-select action replaces the selection: first all nodes, then all connections,
        // then both together.
        run(editor, MultiSelectAction.ID_NODES);
        assertEquals(all, selected(editor));
        run(editor, MultiSelectAction.ID_CONNECTIONS);
        assertEquals(new HashSet<Object>(diagram.relationships()), selected(editor));
        all.addAll(diagram.relationships());
        run(editor, MultiSelectAction.ID_ALL);
        assertEquals(all, selected(editor));

        // Deleting the selected realization leaves only the two relationships between A and B.
        run(editor, ActionFactory.DELETE.getId(), relationships(diagram, REALIZATION).get(0));
        assertEquals("[ASSOCIATION p.A-p.B, GENERALIZATION p.A-p.B]", relationships(diagram).toString());
        run(editor, MultiSelectAction.ID_ALL);
        IAction delete = editor.getActionRegistry().getAction(ActionFactory.DELETE.getId());
        ((UpdateAction) delete).update();
        delete.run();
        assertTrue(diagram.nodes().isEmpty() && editor.diagramEditPart().getChildren().isEmpty());
        // Two undos reverse the delete-all and then the single delete, so the description must
        // match the one taken before any change.
        undo(editor, 2);
        assertEquals(before, describe(diagram));
        part(editor, relationships(diagram, REALIZATION).get(0));
    }

    private static Rectangle bounds(ClassDiagramEditor editor, Object model) {
        // draw2d's getCopy returns a new rectangle, so later changes to the figure do not alter
        // bounds a test keeps, such as start.
        return part(editor, model).getFigure().getBounds().getCopy();
    }

    /**
     * Collects the model objects of the selected parts, so the result compares directly with sets
     * built from diagram.nodes() and relationships().
     */
    private static Set<Object> selected(ClassDiagramEditor editor) {
        Set<Object> models = new HashSet<Object>();
        for (Object part : editor.getGraphicalViewer().getSelectedEditParts()) {
            models.add(((EditPart) part).getModel());
        }
        return models;
    }

    /** Answers the type dialog the next action opens: filters q.Hub and takes it (cancels after 30 s). */
    private static void answerTypeDialog() {
        // Display.getCurrent is only non-null on the UI thread, and the timer runnables later run
        // on that same display.
        final Display display = Display.getCurrent();
        // The first check comes after 200 ms, then every 100 ms. After more than 300 checks (about
        // 30 s) the dialog is closed; after 600 checks the polling stops even if no dialog ever
        // came.
        display.timerExec(200, new Runnable() {
            private int tries;

            public void run() {
                for (Shell shell : display.getShells()) {
                    // The dialog is recognised by a SelectionDialog in its shell's data. The
                    // filter text is set on every pass, but the choice is made only once the table
                    // has exactly one selected row.
                    if (shell.getData() instanceof SelectionDialog) {
                        Table table = find(shell, Table.class);
                        find(shell, Text.class).setText("q.Hub");
                        if (tries > 300) {
                            shell.close();
                        } else if (table.getSelectionCount() == 1) {
                            // The table is notified first and then the default button, in the
                            // order a click on the row and then on the button would give.
                            table.notifyListeners(SWT.Selection, new Event());
                            shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                        }
                        // Once the shell is disposed the dialog has been answered, and the
                        // runnable returns without scheduling itself again.
                        if (shell.isDisposed()) {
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

    /**
     * Searches the widget tree depth first in child order and returns the first control of the
     * type, or null if there is none. A match inside a nested composite ends the search at once.
     */
    private static <T> T find(Composite parent, Class<T> type) {
        for (Control child : parent.getChildren()) {
            Object found = type.isInstance(child) ? child : child instanceof Composite ? find((Composite) child, type) : null;
            if (found != null) {
                return type.cast(found);
            }
        }
        return null;
    }
}
