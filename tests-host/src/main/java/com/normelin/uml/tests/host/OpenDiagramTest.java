/*
 * Opens .ucls files through the IDE's editor lookup and checks the result in two cases. For a
 * readable file, the class-diagram editor must come up bound to the manager's handle for that
 * file's path. For an unreadable file, neither the editor nor a handle may exist. The first test
 * covers an empty file and a saved file that names a missing type; the second watches the error
 * log during the failed open.
 */
package com.normelin.uml.tests.host;

import static com.normelin.uml.tests.host.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.ClassNode;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.model.diagram.Node;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * Job 2: a class-diagram file, new and empty or saved, opens in the class-diagram editor, which
 * shows the diagram of the file's handle.
 */
public class OpenDiagramTest {

    @Test
    public void newAndSavedFilesOpenWithTheirDiagrams() throws Exception {
        IProject project = javaProject("open").getProject();
        // An empty file counts as a new diagram: it opens with no nodes and is not dirty.
        IFile file = createFile(project, "empty.ucls", "");
        ClassDiagramEditor editor = (ClassDiagramEditor) IDE.openEditor(page(), file);
        // assertSame compares identities: the editor holds the same handle the manager keeps for
        // the path, and that handle points back at this editor.
        assertSame(FeatureActivator.manager().diagramHandle(file.getFullPath()), editor.handle());
        assertSame(editor, editor.handle().editor());
        assertTrue(editor.diagram().nodes().isEmpty());
        // The viewer's contents must be built on the very diagram object of the handle and not on
        // a copy.
        assertSame(editor.diagram(), editor.getGraphicalViewer().getContents().getModel());
        assertFalse(editor.isDirty());

        // saved: the nodes at their positions; that of a type the code does not have is left out
        editor = (ClassDiagramEditor) IDE.openEditor(page(), createFile(project, "saved.ucls", diagram("open", "p.A", "p.Gone", "p.B")));
        // p.Gone names no type in the project, so only p.A and p.B of the three saved types are
        // loaded, in their saved order.
        assertEquals(2, editor.diagram().nodes().size());
        String[] names = { "p.A", "p.B" };
        for (int i = 0; i < names.length; i++) {
            Node node = editor.diagram().nodes().get(i);
            assertTrue(node instanceof ClassNode);
            assertEquals(names[i], ((RelationshipNode) node).model().identifier().qualifiedName());
            // The saved positions are 400 apart in x: p.A at (20, 20) and p.B at (420, 20).
            assertEquals(new Point(20 + 400 * i, 20), node.position().getLocation());
            part(editor, node);
        }
        assertFalse(editor.isDirty());
    }

    @Test
    public void unreadableFileOpensNoDiagramEditor() throws Exception {
        IFile file = createFile(createProject("open"), "broken.ucls", "<class-diagram><unclosed");
        IEditorPart part = null;
        // While errors is open, the assertion below expects no logged error other than
        // PartInitException.
        try (LoggedErrors errors = new LoggedErrors()) {
            try {
                part = IDE.openEditor(page(), file);
            } catch (PartInitException expected) {
                // the workbench may report the failure either way
            }
            // Pending UI events are run before the log is read, so errors reported later in the
            // open are counted too.
            processEvents();
            assertEquals("only the failure to open is reported", "", errors.unexpected(PartInitException.class));
        }
        // part stays null when openEditor threw; in either case it must not be a class-diagram
        // editor.
        assertFalse(part instanceof ClassDiagramEditor);
        // The failed open must also leave no handle registered for the file's path.
        assertNull(FeatureActivator.manager().diagramHandle(file.getFullPath()));
    }
}
