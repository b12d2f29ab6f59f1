package com.normelin.uml.tests.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassNode;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.model.diagram.Node;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/**
 * Job 2: a class-diagram file, new and empty or saved, opens in the class-diagram editor, which
 * shows the diagram of the file's handle.
 */
public class OpenDiagramTest {

    @After
    public void cleanUp() throws Exception {
        HostTests.cleanUp();
    }

    @Test
    public void newEmptyFileOpensWithAnEmptyDiagram() throws Exception {
        IFile file = HostTests.createFile(HostTests.createProject("open"), "empty.ucls", "");
        IEditorPart part = IDE.openEditor(HostTests.page(), file);

        assertTrue(String.valueOf(part), part instanceof ClassDiagramEditor);
        ClassDiagramEditor editor = (ClassDiagramEditor) part;
        assertSame(FeatureActivator.manager().diagramHandle(file.getFullPath()), editor.handle());
        assertSame(editor, editor.handle().editor());
        assertTrue(editor.diagram() instanceof ClassDiagram);
        assertTrue(editor.diagram().nodes().isEmpty());
        assertSame(editor.diagram(), editor.getGraphicalViewer().getContents().getModel());
        assertFalse(editor.isDirty());
    }

    @Test
    public void savedFileOpensWithItsNodes() throws Exception {
        DiagramFixtures.javaProject("openjava");
        IFile file = HostTests.createFile(HostTests.createProject("openjava"), "saved.ucls",
                DiagramFixtures.diagram("openjava", "p.A", "p.B"));
        ClassDiagramEditor editor = (ClassDiagramEditor) IDE.openEditor(HostTests.page(), file);

        ClassDiagram diagram = (ClassDiagram) editor.diagram();
        assertEquals(2, diagram.nodes().size());
        GraphicalViewer viewer = editor.getGraphicalViewer();
        String[] names = { "p.A", "p.B" };
        for (int i = 0; i < names.length; i++) {
            Node node = diagram.nodes().get(i);
            assertTrue(node instanceof ClassNode);
            assertEquals(names[i], ((RelationshipNode) node).model().identifier().qualifiedName());
            assertEquals(new Point(20 + 200 * i, 20), node.position().getLocation());
            assertNotNull("edit part of " + names[i], viewer.getEditPartRegistry().get(node));
        }
        assertFalse(editor.isDirty());
    }

    @Test
    public void unreadableFileOpensNoDiagramEditor() throws Exception {
        IFile file = HostTests.createFile(HostTests.createProject("open"), "broken.ucls", "<class-diagram><unclosed");
        IEditorPart part = null;
        try (LoggedErrors errors = new LoggedErrors()) {
            try {
                part = IDE.openEditor(HostTests.page(), file);
            } catch (PartInitException expected) {
                // the workbench may report the failure either way
            }
            HostTests.processEvents();
            assertEquals("only the failure to open is reported", "", errors.unexpected(PartInitException.class));
        }
        assertFalse(part instanceof ClassDiagramEditor);
        assertNull(FeatureActivator.manager().diagramHandle(file.getFullPath()));
    }
}
