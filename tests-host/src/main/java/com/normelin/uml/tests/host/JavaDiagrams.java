package com.normelin.uml.tests.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassDiagramHandle;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.controller.action.AddClassifierFromDialogAction;
import com.normelin.uml.controller.request.DefaultCreationFactory;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.Feature;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.diagram.Connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jdt.core.IType;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;

/**
 * Class diagrams of Java types made as a user makes them: a new .ucls file, opened in the
 * class-diagram editor, types added the way the add-classifier action adds a type picked in the
 * type dialog, saved; and what a diagram shows of a type (its node, compartment rows, connections).
 */
final class JavaDiagrams {

    private JavaDiagrams() {
    }

    /** A new class-diagram file opened in its editor, showing the types. */
    static DiagramEditor openDiagram(IProject project, String name, IType... types) throws CoreException {
        IFile file = HostTests.createFile(project, name, "");
        assertTrue(HostTests.waitForJobs());
        IEditorPart part = IDE.openEditor(HostTests.page(), file);
        assertTrue(String.valueOf(part), part instanceof DiagramEditor);
        DiagramEditor editor = (DiagramEditor) part;
        int x = 20;
        for (IType type : types) {
            add(editor, type, new Point(x, 20));
            x += 200;
        }
        editor.doSave(null);
        assertTrue(HostTests.waitForJobs());
        return editor;
    }

    /** A class-diagram file made like {@link #openDiagram} and closed again. */
    static ClassDiagramHandle closedDiagram(IProject project, String name, IType... types) throws CoreException {
        DiagramEditor editor = openDiagram(project, name, types);
        ClassDiagramHandle handle = (ClassDiagramHandle) editor.handle();
        HostTests.page().closeEditor(editor, false);
        assertTrue(HostTests.waitForJobs());
        return handle;
    }

    /**
     * A copy of a saved diagram's file, opened in its editor: it shows the same types through the
     * element handles the manager holds for them.
     */
    static DiagramEditor openCopy(ClassDiagramHandle diagram, String name) throws CoreException, IOException {
        IFile file = HostTests.createFile(ResourcesPlugin.getWorkspace().getRoot().getFile(diagram.path()).getParent(), name,
                contents(diagram));
        assertTrue(HostTests.waitForJobs());
        IEditorPart part = IDE.openEditor(HostTests.page(), file);
        assertTrue(String.valueOf(part), part instanceof DiagramEditor);
        HostTests.processEvents();
        return (DiagramEditor) part;
    }

    /** What AddClassifierFromDialogAction does with the type picked in the dialog. */
    static void add(DiagramEditor editor, IType type, Point location) {
        CreateRequest request = new CreateRequest();
        request.setFactory(new DefaultCreationFactory(type, AddClassifierFromDialogAction.ID));
        request.setLocation(location);
        Command command = editor.diagramEditPart().getCommand(request);
        assertTrue("no command adds " + type.getFullyQualifiedName(), command != null && command.canExecute());
        editor.getCommandStack().execute(command);
    }

    /** The node of the type with that qualified name, or null. */
    static RelationshipNode node(ClassDiagram diagram, String qualifiedName) {
        for (RelationshipNode node : diagram.relationshipNodes().values()) {
            if (qualifiedName.equals(node.model().identifier().qualifiedName())) {
                return node;
            }
        }
        return null;
    }

    static RelationshipNode node(DiagramEditor editor, String qualifiedName) {
        return node((ClassDiagram) editor.diagram(), qualifiedName);
    }

    /** The names of the attribute and operation rows the editor shows in the node's compartments. */
    static List<String> rows(DiagramEditor editor, String qualifiedName) {
        HostTests.processEvents();
        RelationshipNode node = node(editor, qualifiedName);
        assertNotNull(qualifiedName + " not on " + editor.handle().path(), node);
        EditPart part = (EditPart) editor.getGraphicalViewer().getEditPartRegistry().get(node);
        assertNotNull("no edit part for " + node, part);
        List<String> rows = new ArrayList<String>();
        collectRows(part, rows);
        return rows;
    }

    private static void collectRows(EditPart part, List<String> rows) {
        if (part.getModel() instanceof Feature) {
            rows.add(((Feature) part.getModel()).name());
        }
        for (Object child : part.getChildren()) {
            collectRows((EditPart) child, rows);
        }
    }

    /** The connections leaving the node, as "TYPE target". */
    static List<String> connections(DiagramEditor editor, String qualifiedName) {
        RelationshipNode node = node(editor, qualifiedName);
        assertNotNull(qualifiedName + " not on " + editor.handle().path(), node);
        List<String> result = new ArrayList<String>();
        for (Connection connection : node.sourceConnections()) {
            result.add(connection.getClass().getSimpleName() + " "
                    + ((RelationshipNode) connection.targetEnd().node()).model().identifier().qualifiedName());
        }
        return result;
    }

    /** The element handle the diagram holds for the qualified name, or null. */
    static ILanguageElementHandle handle(ClassDiagramHandle diagram, String qualifiedName) {
        for (ILanguageElementHandle handle : diagram.languageElementHandles()) {
            if (qualifiedName.equals(handle.identifier().qualifiedName())) {
                return handle;
            }
        }
        return null;
    }

    /** Reopens a closed diagram in its editor. */
    static DiagramEditor reopen(ClassDiagramHandle diagram) throws CoreException {
        IFile file = (IFile) ResourcesPlugin.getWorkspace().getRoot().findMember(diagram.path());
        assertNotNull("no file " + diagram.path(), file);
        DiagramEditor editor = (DiagramEditor) IDE.openEditor(HostTests.page(), file);
        HostTests.processEvents();
        return editor;
    }

    static String contents(IFile file) throws CoreException, IOException {
        try (InputStream input = file.getContents(true)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            input.transferTo(output);
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static String contents(ClassDiagramHandle diagram) throws CoreException, IOException {
        return contents(ResourcesPlugin.getWorkspace().getRoot().getFile(diagram.path()));
    }
}
