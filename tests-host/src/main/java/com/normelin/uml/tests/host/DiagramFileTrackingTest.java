/*
 * Checks that the shared handle manager and the open editors follow the workspace changes made to
 * diagram files. Files are made with the HostTests helpers, and the tests wait with waitForJobs or
 * poll with waitUntil for any effect that does not happen at once. The handle map is read straight
 * after a delete, a move or a change to a closed file, because those updates are expected before
 * the workspace call returns. Closing an editor, changing its input and reloading an open diagram
 * are expected only later, within WAIT.
 */
package com.normelin.uml.tests.host;

import static com.normelin.uml.tests.host.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.HandleManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * Job 20: the resource listener and the diagram change processor keep the manager's handles and
 * the open editors in step with diagram files added, deleted, moved and changed outside the
 * editor.
 */
public class DiagramFileTrackingTest {

    /**
     * The longest time in milliseconds that waitUntil polls for an effect that comes later.
     */
    private static final long WAIT = 10000;

    private final HandleManager manager = FeatureActivator.manager();

    @Test
    public void addedFileGetsAHandleOnceReadable() throws Exception {
        IProject project = createProject("track");
        // An empty file with the diagram extension, a text file beside it and a malformed diagram
        // file: the assertions below expect a handle for the first only.
        IFile file = createFile(project, "a/b/added.ucls", "");
        IFile text = createFile(project, "a/b/added.txt", "");
        IFile broken = createFile(project, "broken.ucls", "<class-diagram><unclosed");
        waitForJobs();

        assertNotNull(manager.diagramHandle(file.getFullPath()));
        assertNull(manager.diagramHandle(text.getFullPath()));
        assertNull("an unreadable file gets no handle", manager.diagramHandle(broken.getFullPath()));
        // Rewriting the broken file with readable content is expected to give it a handle, but
        // only after a wait.
        createFile(project, "broken.ucls", diagram("track"));
        assertTrue("a repaired file gets its handle", waitUntil(() -> manager.diagramHandle(broken.getFullPath()) != null, WAIT));
    }

    @Test
    public void deletedFileLosesItsHandleAndItsEditorCloses() throws Exception {
        IFile file = createFile(createProject("track"), "deleted.ucls", "");
        IEditorInput input = IDE.openEditor(page(), file).getEditorInput();
        assertNotNull(page().findEditor(input));

        // The handle goes as soon as the file is deleted, while the editor is only expected to
        // close later.
        file.delete(true, null);
        assertNull(manager.diagramHandle(file.getFullPath()));
        assertTrue("editor closed", waitUntil(() -> page().findEditor(input) == null, WAIT));
    }

    @Test
    public void movedFileTakesItsHandleAndEditorAlong() throws Exception {
        IProject project = createProject("track");
        IFile file = createFile(project, "moved.ucls", "");
        ClassDiagramEditor editor = (ClassDiagramEditor) IDE.openEditor(page(), file);
        DiagramHandle<?> handle = manager.diagramHandle(file.getFullPath());
        createFolder(project.getFolder("to"));
        IFile target = project.getFile("to/renamed.ucls");

        // After the move the same handle object is keyed under the new path, knows that path and
        // keeps its editor; the editor's input catches up later.
        file.move(target.getFullPath(), true, null);
        assertNull(manager.diagramHandle(file.getFullPath()));
        assertSame(handle, manager.diagramHandle(target.getFullPath()));
        assertEquals(target.getFullPath(), handle.path());
        assertSame(editor, handle.editor());
        assertTrue("editor input follows", waitUntil(
                () -> target.equals(((IFileEditorInput) editor.getEditorInput()).getFile()), WAIT));
    }

    @Test
    public void fileChangedOutsideTheEditorIsReloaded() throws Exception {
        // A Java project, so that the diagram written below can name the type p.A.
        IProject project = javaProject("trackjava").getProject();
        IFile file = createFile(project, "changed.ucls", "");
        DiagramHandle<?> handle = manager.diagramHandle(file.getFullPath());
        assertTrue(handle.diagram().nodes().isEmpty());

        // closed: read again at once
        createFile(project, "changed.ucls", diagram("trackjava", "p.A"));
        // With no editor open, the change is read before the write returns.
        assertEquals(1, handle.diagram().nodes().size());

        // open: the editor shows the file's new diagram
        ClassDiagramEditor editor = (ClassDiagramEditor) IDE.openEditor(page(), file);
        createFile(project, "changed.ucls", diagram("trackjava", "p.A", "p.B", "p.I"));
        assertTrue(waitUntil(() -> editor.diagram().nodes().size() == 3, WAIT));
        // The viewer must show the editor's current diagram object, not the one it was opened
        // with.
        assertSame(editor.diagram(), editor.getGraphicalViewer().getContents().getModel());

        // an unreadable change leaves the diagram as it was, and later changes are still followed
        try (LoggedErrors errors = new LoggedErrors()) {
            // Writes a malformed diagram while the file is open; the assertion expects nothing
            // logged that LoggedErrors reports as unexpected.
            createFile(project, "changed.ucls", "<class-diagram><unclosed");
            waitForJobs();
            assertEquals("no unhandled error", "", errors.unexpected(Void.class));
        }
        // The failed read keeps both the handle and the three nodes shown before it.
        assertSame(handle, manager.diagramHandle(file.getFullPath()));
        assertEquals(3, editor.diagram().nodes().size());
        // A readable write after the failure is still followed, and the editor stays bound to the
        // handle.
        createFile(project, "changed.ucls", diagram("trackjava"));
        assertTrue(waitUntil(() -> editor.diagram().nodes().isEmpty(), WAIT));
        assertSame(editor, handle.editor());
    }
}
