package com.normelin.uml.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.model.diagram.Node;

import org.eclipse.gef.commands.Command;
import org.junit.Test;

public class DiagramHandleTest {

    private final TestDiagramHandle handle = new TestDiagramHandle();

    @Test
    public void withoutEditorCommandsRunOnTheModelAndUndo() {
        final Node node = new Node();
        Command add = new Command() {
            @Override
            public void execute() {
                handle.diagram().addNode(node);
            }

            @Override
            public void undo() {
                handle.diagram().removeNode(node);
            }
        };
        assertFalse(handle.isDirty());
        handle.execute(add);
        assertTrue(handle.isDirty());
        assertEquals(1, handle.diagram().nodes().size());
        handle.undo();
        assertEquals(0, handle.diagram().nodes().size());
    }

    @Test
    public void languageElementHandlesKnowTheirDiagrams() {
        ILanguageElementHandle element = TestDiagramHandle.languageElementHandle("p.A");
        handle.addLanguageElementHandle(element);
        assertTrue(element.diagrams().contains(handle));
        assertSame(element, handle.languageElementHandle(element.identifier()));
        handle.removeLanguageElementHandle(element);
        assertFalse(element.diagrams().contains(handle));
        assertTrue(handle.languageElementHandles().isEmpty());
    }
}
