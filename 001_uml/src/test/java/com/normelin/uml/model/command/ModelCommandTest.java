/*
 * Tests of model commands, run directly on nodes and connections and, in the last test, through
 * the handle's execute and undo. Each command is executed, its effect checked, then undone and the
 * earlier state checked again. The handle and its diagram are fields, so every test starts from an
 * empty diagram.
 */
package com.normelin.uml.model.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.TestDiagramHandle;
import com.normelin.uml.model.diagram.Connection;
import com.normelin.uml.model.diagram.Diagram;
import com.normelin.uml.model.diagram.LanguageElementNode;
import com.normelin.uml.model.diagram.Node;

import java.util.Arrays;

import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

public class ModelCommandTest {

    private final TestDiagramHandle handle = new TestDiagramHandle();
    private final Diagram diagram = handle.diagram();

    /**
     * Both ends get their nodes before attach, because attaching with a missing end fails (see
     * ConnectionTest).
     */
    private static Connection connect(Node source, Node target) {
        Connection connection = new Connection();
        connection.sourceEnd().setNode(source);
        connection.targetEnd().setNode(target);
        connection.attach();
        return connection;
    }

    @Test
    public void changeConstraintTakesTheBoundsAsTheyAreAtExecution() {
        Node node = new Node();
        // Width and height of -1 leave the size to the figure; only the location is changed below.
        Rectangle bounds = new Rectangle(5, 5, -1, -1);
        ChangeConstraintCommand command = new ChangeConstraintCommand(node, bounds);
        // The rectangle is changed after construction, and the command still applies (50, 60), so
        // it reads the bounds when it executes.
        bounds.setLocation(50, 60);
        command.execute();
        assertEquals(new Rectangle(50, 60, -1, -1), node.position());
        command.undo();
        // A new Node has no position, so undo puts back null.
        assertNull(node.position());
    }

    @Test
    public void removeConnectionDetachesAndUndoAttaches() {
        Node source = new Node();
        Node target = new Node();
        Connection connection = connect(source, target);
        RemoveConnectionCommand command = new RemoveConnectionCommand(connection);
        command.execute();
        assertTrue(source.sourceConnections().isEmpty());
        // Once removed, the connection can't be removed again.
        assertFalse(command.canExecute());
        command.undo();
        assertEquals(Arrays.asList(connection), target.targetConnections());
    }

    @Test
    public void removeNodeTakesItsConnectionsAlongAndUndoPutsAllBack() {
        LanguageElementNode first = new LanguageElementNode(TestDiagramHandle.languageElementHandle("p.A"));
        LanguageElementNode second = new LanguageElementNode(TestDiagramHandle.languageElementHandle("p.B"));
        diagram.addNode(first);
        diagram.addNode(second);
        Connection out = connect(first, second);
        Connection in = connect(second, first);
        // With false only the node and its connections go; the last test passes true and the
        // element handle leaves the diagram handle too.
        RemoveLanguageElementNodeCommand command = new RemoveLanguageElementNodeCommand(first, false);

        command.execute();
        assertEquals(Arrays.asList(second), diagram.nodes());
        assertFalse(out.isAttached() || in.isAttached());
        // The incoming connection started at second, so second's source list is empty as well.
        assertTrue(second.sourceConnections().isEmpty());

        command.undo();
        // Undo puts first back ahead of second, at its old index, not at the end.
        assertEquals(Arrays.asList(first, second), diagram.nodes());
        assertEquals(Arrays.asList(out), first.sourceConnections());
        assertEquals(Arrays.asList(in), first.targetConnections());
    }

    /** The handle runs the command on the model when no editor is open, and undoes it. */
    @Test
    public void removeNodeWithHandleTakesTheHandleOutOfTheDiagram() {
        ILanguageElementHandle element = TestDiagramHandle.languageElementHandle("p.A");
        handle.addLanguageElementHandle(element);
        assertSame(element, handle.languageElementHandle(element.identifier()));
        diagram.addNode(new LanguageElementNode(element));
        // Adding the node straight to the diagram does not make the handle dirty; only the command
        // run through the handle does.
        assertFalse(handle.isDirty());

        handle.execute(new RemoveLanguageElementNodeCommand((LanguageElementNode) diagram.nodes().get(0), true));
        assertTrue(handle.isDirty());
        assertTrue(diagram.nodes().isEmpty());
        // The handle and the element must drop each other, on both sides.
        assertFalse(handle.languageElementHandles().contains(element) || element.diagrams().contains(handle));
        handle.undo();
        assertEquals(1, diagram.nodes().size());
        assertTrue(handle.languageElementHandles().contains(element) && element.diagrams().contains(handle));
    }
}
