/*
 * Runs JDT refactorings without the UI, from descriptors made by their refactoring contributions.
 * It then checks that the types on class diagrams follow each refactoring and that the refactoring
 * undo manager brings them back. Descriptors are filled by reflection through public setters,
 * because the test only sees them as RefactoringDescriptor. perform runs a refactoring inside a
 * workspace operation and waits for the jobs; undo reverses the newest refactoring. assertShown
 * and assertGone compare three things: the open editor, the text of the closed diagram's file, and
 * the closed diagram opened again.
 */
package com.normelin.uml.tests.host;

import static com.normelin.uml.tests.host.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.ClassDiagramHandle;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.IClassifierHandle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringContext;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.ide.IDE;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 22: JDT's refactorings of types shown on class diagrams reach one open and one closed
 * diagram through the program's participants (com.normelin.uml.cls.java), and their undo (the
 * refactoring undo manager) brings the old names and paths back.
 */
public class RefactoringDiagramsTest {

    /**
     * The workspace path of Shape.java as the diagrams store it: the project segment first, then
     * the source folder and package.
     */
    private static final String SHAPE = "/refactor/src/a/Shape.java";

    /** The ids of JDT's refactorings (org.eclipse.jdt.core.refactoring.IJavaRefactorings). */
    private static final String RENAME_TYPE = "org.eclipse.jdt.ui.rename.type";
    private static final String RENAME_FIELD = "org.eclipse.jdt.ui.rename.field";
    private static final String RENAME_METHOD = "org.eclipse.jdt.ui.rename.method";
    private static final String RENAME_COMPILATION_UNIT = "org.eclipse.jdt.ui.rename.compilationunit";
    private static final String RENAME_PACKAGE = "org.eclipse.jdt.ui.rename.package";
    private static final String RENAME_SOURCE_FOLDER = "org.eclipse.jdt.ui.rename.source.folder";
    private static final String MOVE = "org.eclipse.jdt.ui.move";
    private static final String MOVE_STATIC = "org.eclipse.jdt.ui.move.static";

    /**
     * These fields are set afresh before each test.
     */
    private IJavaProject javaProject;
    private IProject project;
    private ClassDiagramHandle closed;
    private ClassDiagramEditor open;

    @Before
    public void setUp() throws Exception {
        javaProject = createJavaProject("refactor");
        project = javaProject.getProject();
        // Mark is a second, package-private top-level class in Shape.java, so refactorings of that
        // compilation unit touch two nodes. Its field mark gives its only row.
        createFile(project, "src/a/Shape.java", "package a;\npublic class Shape {\n    public int size;\n    public void draw() {\n    }\n}\nclass Mark {\n    int mark;\n}\n");
        createFile(project, "src/a/Canvas.java", "package a;\npublic class Canvas {\n    public Shape shape;\n}\n");
        createFile(project, "src/b/Other.java", "package b;\npublic class Other {\n}\n");
        assertTrue(waitForJobs());
        // The closed diagram shows all three types of package a; Other stays off every diagram.
        closed = closedDiagram(javaProject, "a.Shape", "a.Canvas", "a.Mark");
        open = openCopy(closed);
        assertShown("a.Shape", SHAPE, "size", "draw");
    }

    @Test
    public void renameTypeAndUndo() throws Exception {
        // Renaming Shape to Circle also renames its file, so the node's name and path and the
        // association's end must all change together.
        perform(rename(RENAME_TYPE, javaProject.findType("a.Shape"), "Circle"));
        assertShown("a.Circle", "/refactor/src/a/Circle.java", "size", "draw");
        assertGone("a.Shape");
        assertEquals("[ASSOCIATION a.Canvas-a.Circle]", relationships(open.diagram()).toString());

        // The undo must bring back the old name, the old path and the association to Shape.
        undo();
        assertShown("a.Shape", SHAPE, "size", "draw");
        assertGone("a.Circle");
        assertEquals("[ASSOCIATION a.Canvas-a.Shape]", relationships(open.diagram()).toString());
    }

    /** The file of the referencing type open in the Java editor: the undo of the rename brings its field type and association back. */
    @Test
    public void undoOfARenameReachesATypeOpenInTheJavaEditor() throws Exception {
        // Canvas.java is opened in the Java editor, so the undo has to change a file with an open
        // editor; the activation then puts the diagram editor back in front.
        IDE.openEditor(page(), project.getFile("src/a/Canvas.java"));
        page().activate(open);
        perform(rename(RENAME_TYPE, javaProject.findType("a.Shape"), "Circle"));
        // the Java editor asks whether the undo may change other files: OK
        Display.getCurrent().asyncExec(() -> Arrays.stream(Display.getCurrent().getShells()).filter(shell -> shell.getData() instanceof MessageDialog)
                .findAny().get().getDefaultButton().notifyListeners(SWT.Selection, new Event()));
        // asyncExec queues the click so that it runs while the undo's dialog loop is dispatching
        // events; findAny().get() expects the MessageDialog to be open at that moment.
        undo();
        // The type name is read from the node's model, so this checks that the diagram's view of
        // Canvas followed the undo, not only the source.
        assertEquals("a.Shape", ((IClassifierHandle) node(open, "a.Canvas").model()).attribute("shape").typeName());
        assertEquals("[ASSOCIATION a.Canvas-a.Shape]", relationships(open.diagram()).toString());
    }

    @Test
    public void renameFieldAndUndo() throws Exception {
        // Two fields are renamed in turn, size of Shape and then shape of Canvas; the two undos
        // reverse them newest first.
        perform(rename(RENAME_FIELD, javaProject.findType("a.Shape").getField("size"), "width"));
        assertShown("a.Shape", SHAPE, "width", "draw");
        perform(rename(RENAME_FIELD, javaProject.findType("a.Canvas").getField("shape"), "main"));
        assertShown("a.Canvas", "/refactor/src/a/Canvas.java", "main");
        // The closed file's text must hold the new field name as a quoted value after the rename,
        // and must lose it after the undos.
        assertTrue(contents(closed), contents(closed).contains("\"main\""));

        undo();
        undo();
        assertShown("a.Shape", SHAPE, "size", "draw");
        assertShown("a.Canvas", "/refactor/src/a/Canvas.java", "shape");
        assertFalse(contents(closed), contents(closed).contains("\"main\""));
    }

    @Test
    public void renameMethodAndUndo() throws Exception {
        // An empty parameter array picks the draw() that takes no arguments.
        perform(rename(RENAME_METHOD, javaProject.findType("a.Shape").getMethod("draw", new String[0]), "paint"));
        assertShown("a.Shape", SHAPE, "size", "paint");

        undo();
        assertShown("a.Shape", SHAPE, "size", "draw");
    }

    @Test
    public void moveTypeToAnotherPackageAndUndo() throws Exception {
        // Moving Shape.java from package a to package b changes the type's qualified name and
        // path; the undo brings both back.
        perform(move(javaProject.findType("a.Shape").getCompilationUnit(), javaProject.findType("b.Other").getPackageFragment()));
        assertShown("b.Shape", "/refactor/src/b/Shape.java", "size", "draw");
        assertGone("a.Shape");
        assertEquals("[ASSOCIATION a.Canvas-b.Shape]", relationships(open.diagram()).toString());

        undo();
        assertShown("a.Shape", SHAPE, "size", "draw");
        assertGone("b.Shape");

        // into the default package and out of it
        IPackageFragment a = javaProject.findType("a.Canvas").getPackageFragment();
        // The default package is the fragment with the empty name under the same source root. A
        // type there has a qualified name without a dot, "Canvas", and the path
        // /refactor/src/Canvas.java.
        perform(move(javaProject.findType("a.Canvas").getCompilationUnit(), ((IPackageFragmentRoot) a.getParent()).getPackageFragment("")));
        assertShown("Canvas", "/refactor/src/Canvas.java", "shape");
        // Moving back is a second refactoring and not an undo, so it checks moves out of the
        // default package too.
        perform(move(javaProject.findType("Canvas").getCompilationUnit(), a));
        assertShown("a.Canvas", "/refactor/src/a/Canvas.java", "shape");
    }

    /** JDT's descriptor of a move of a compilation unit to a package (MoveDescriptor of jdt.core.manipulation). */
    private RefactoringDescriptor move(ICompilationUnit unit, IPackageFragment destination) throws Exception {
        // Only compilation units are moved, and the empty file and folder arrays keep other
        // resources out. setMoveResources takes three parameters, so it is invoked directly rather
        // than through set.
        RefactoringDescriptor move = RefactoringCore.getRefactoringContribution(MOVE).createDescriptor();
        set(move, "setProject", String.class, project.getName());
        set(move, "setDestination", IJavaElement.class, destination);
        move.getClass().getMethod("setMoveResources", IFile[].class, IFolder[].class, ICompilationUnit[].class).invoke(move,
                new IFile[0], new IFolder[0], new ICompilationUnit[] { unit });
        set(move, "setUpdateReferences", boolean.class, true);
        return move;
    }

    @Test
    public void moveStaticFieldAndUndo() throws Exception {
        // shape is made static so that the move-static refactoring can take it.
        createFile(project, "src/a/Canvas.java", "package a;\npublic class Canvas {\n    public static Shape shape;\n}\n");
        assertTrue(waitForJobs());
        RefactoringDescriptor move = RefactoringCore.getRefactoringContribution(MOVE_STATIC).createDescriptor();
        set(move, "setProject", String.class, project.getName());
        set(move, "setDestinationType", IType.class, javaProject.findType("a.Shape").getCompilationUnit().getType("Mark"));
        set(move, "setMembers", IMember[].class, new IMember[] { javaProject.findType("a.Canvas").getField("shape") });
        perform(move);
        // After the move, the closed file's source element names a.Mark in Shape.java, and the
        // open diagram's association now starts at Mark.
        assertTrue(contents(closed), contents(closed).contains("<source project=\"refactor\" name=\"a.Mark\" file=\"/refactor/src/a/Shape.java\""));
        assertEquals("[ASSOCIATION a.Mark-a.Shape]", relationships(open.diagram()).toString());

        undo();
        assertTrue(contents(closed), contents(closed).contains("<source project=\"refactor\" name=\"a.Canvas\" file=\"/refactor/src/a/Canvas.java\""));
        assertEquals("[ASSOCIATION a.Canvas-a.Shape]", relationships(open.diagram()).toString());
    }

    @Test
    public void renameCompilationUnitAndUndo() throws Exception {
        // Renaming Shape.java to Figure.java also renames its public type to Figure. Mark keeps
        // its name and takes the new path.
        perform(rename(RENAME_COMPILATION_UNIT, javaProject.findType("a.Shape").getCompilationUnit(), "Figure.java"));
        assertShown("a.Figure", "/refactor/src/a/Figure.java", "size", "draw");
        assertShown("a.Mark", "/refactor/src/a/Figure.java", "mark");
        assertGone("a.Shape");

        undo();
        assertShown("a.Shape", SHAPE, "size", "draw");
        assertShown("a.Mark", SHAPE, "mark");
        assertGone("a.Figure");
    }

    /** Both top-level types of a renamed compilation unit take the new file: their later edits reach the diagrams. */
    @Test
    public void typesOfARenamedCompilationUnitFollowItsEdits() throws Exception {
        // Renaming the type Shape to Figure also renames its file, so Mark's stored path must
        // follow as well.
        perform(rename(RENAME_TYPE, javaProject.findType("a.Shape"), "Figure"));
        assertShown("a.Mark", "/refactor/src/a/Figure.java", "mark");
        // The rewrite changes a field of each type; both rows updating shows that each node is
        // tied to the new file.
        createFile(project, "src/a/Figure.java", "package a;\npublic class Figure {\n    int figure;\n}\nclass Mark {\n    int marks;\n}\n");
        assertTrue(waitForJobs());
        assertShown("a.Figure", "/refactor/src/a/Figure.java", "figure");
        assertShown("a.Mark", "/refactor/src/a/Figure.java", "marks");
    }

    /** Job 17: the outline of the open diagram names the renamed type, then the old one again after the undo. */
    @Test
    public void outlineFollowsTheRenameAndItsUndo() throws Exception {
        // The Outline view shows the page of the active editor, so the diagram editor is activated
        // before the rename.
        page().activate(open);
        perform(rename(RENAME_TYPE, javaProject.findType("a.Shape"), "Circle"));
        String outline = EditorActionsTest.text(EditorActionsTest.view(IPageLayout.ID_OUTLINE).getItems());
        // The outline text must hold the renamed node with its rows and no node entry for the old
        // name.
        assertTrue(outline, outline.contains(" Circle[+ size: int + draw()]") && !outline.contains("Shape["));

        undo();
        outline = EditorActionsTest.text(EditorActionsTest.view(IPageLayout.ID_OUTLINE).getItems());
        assertTrue(outline, outline.contains(" Shape[+ size: int + draw()]") && !outline.contains("Circle["));
    }

    /** A start (the manager's init, its startup job not run yet) and a rename at once: the closed diagram follows. */
    @Test
    public void firstRenameAfterAStartReachesTheClosedDiagram() throws Exception {
        // The open editor is closed without saving, so only the closed diagram's file can record
        // the rename.
        page().closeEditor(open, false);
        // init is called again on the shared manager and schedules its startup job once more.
        FeatureActivator.manager().init();
        // the job comes after the refactoring's first look, however fast this machine runs it
        Job startup = Arrays.stream(Job.getJobManager().find(null)).filter(job -> "Initializing UML Designer".equals(job.getName())).findAny().get();
        // sleep returns true only when the job had not started running. wakeUp(5000) then
        // schedules it 5 s later, so the rename runs before the scan.
        assertTrue(startup.sleep());
        startup.wakeUp(5000);
        perform(rename(RENAME_TYPE, javaProject.findType("a.Shape"), "Circle"));
        String file = contents(closed);
        assertTrue(file, file.contains("name=\"a.Circle\""));
    }

    /** A package moved to another source folder takes its diagram along, beside an unreadable one. */
    @Test
    public void packageMovesBesideAnUnreadableDiagram() throws Exception {
        // copyOf with length 3 keeps the first two raw classpath entries and adds a slot, which
        // the next line fills with a source entry for src2; any later entries are dropped.
        IClasspathEntry[] entries = Arrays.copyOf(javaProject.getRawClasspath(), 3);
        entries[2] = JavaCore.newSourceEntry(project.getFolder("src2").getFullPath());
        // The folder is created before the new classpath names it.
        createFolder(project.getFolder("src2"));
        javaProject.setRawClasspath(entries, null);
        // An unreadable diagram and a copy of the closed diagram's text lie inside package a, so
        // moving the package carries both files.
        createFile(project, "src/a/broken.ucls", "<class-diagram><unclosed");
        createFile(project, "src/a/inside.ucls", contents(closed));
        assertTrue(waitForJobs());
        RefactoringDescriptor move = RefactoringCore.getRefactoringContribution(MOVE).createDescriptor();
        set(move, "setProject", String.class, project.getName());
        set(move, "setDestination", IJavaElement.class, javaProject.getPackageFragmentRoot(project.getFolder("src2")));
        move.getClass().getMethod("setMovePackages", IPackageFragment[].class).invoke(move,
                (Object) new IPackageFragment[] { javaProject.findType("a.Shape").getPackageFragment() });
        set(move, "setUpdateReferences", boolean.class, true);
        try (LoggedErrors errors = new LoggedErrors()) {
            perform(move);
            // The move must log no UMLException, even though the broken diagram cannot be read.
            assertEquals("", errors.unexpected(UMLException.class));
        }
        assertNotNull(FeatureActivator.manager().diagramHandle(new Path("/refactor/src2/a/inside.ucls")));
        assertShown("a.Shape", "/refactor/src2/a/Shape.java", "size", "draw");
        // Shape.java is rewritten at its new place, to check that later edits reach the node
        // through the new path.
        createFile(project, "src2/a/Shape.java", "package a;\npublic class Shape {\n    int width;\n}\nclass Mark {\n}\n");
        assertTrue(waitForJobs());
        assertShown("a.Shape", "/refactor/src2/a/Shape.java", "width");
    }

    @Test
    public void renameSourceFolderAndUndo() throws Exception {
        // JDT's processor of this rename reads the argument "path", which the descriptor's setters do not write
        Map<String, String> arguments = new HashMap<>(Map.of("path", "/refactor/src", "name", "main",
                "input", javaProject.getPackageFragmentRoot(project.getFolder("src")).getHandleIdentifier()));
        // The descriptor is created from the argument map with the flag value 0, and no setters
        // are used.
        perform(RefactoringCore.getRefactoringContribution(RENAME_SOURCE_FOLDER).createDescriptor(RENAME_SOURCE_FOLDER,
                project.getName(), "Rename src", null, arguments, 0));
        assertShown("a.Shape", "/refactor/main/a/Shape.java", "size", "draw");

        undo();
        assertShown("a.Shape", SHAPE, "size", "draw");
    }

    @Test
    public void moveSourceFolderToAnotherProject() throws Exception {
        IJavaProject other = createJavaProject("other");
        // The other project keeps only its raw classpath entry at index 1 and loses its src folder
        // before the root moves in as /other/src.
        other.setRawClasspath(Arrays.copyOfRange(other.getRawClasspath(), 1, 2), null);
        other.getProject().getFolder("src").delete(true, null);
        RefactoringDescriptor move = RefactoringCore.getRefactoringContribution(MOVE).createDescriptor();
        set(move, "setProject", String.class, project.getName());
        set(move, "setDestination", IJavaElement.class, other);
        move.getClass().getMethod("setMovePackageFragmentRoots", IPackageFragmentRoot[].class).invoke(move,
                (Object) new IPackageFragmentRoot[] { javaProject.getPackageFragmentRoot(project.getFolder("src")) });
        perform(move);
        assertShown("a.Shape", "/other/src/a/Shape.java", "size", "draw");
    }

    @Test
    public void renamePackageAndUndo() throws Exception {
        // Renaming package a to c moves Shape.java and Canvas.java, so both nodes take c names and
        // paths.
        perform(rename(RENAME_PACKAGE, javaProject.findType("a.Shape").getPackageFragment(), "c"));
        assertShown("c.Shape", "/refactor/src/c/Shape.java", "size", "draw");
        assertShown("c.Canvas", "/refactor/src/c/Canvas.java", "shape");
        assertGone("a.Shape");

        undo();
        assertShown("a.Shape", SHAPE, "size", "draw");
        assertShown("a.Canvas", "/refactor/src/a/Canvas.java", "shape");
        assertGone("c.Shape");
    }

    /**
     * A type added to one more diagram (as the add-classifier action adds it) while the closed
     * diagram shows it: the rename reaches all three.
     */
    @Test
    public void typeAddedToAnotherDiagramFollowsTheRenameEverywhere() throws Exception {
        // A third diagram, made by the open helper, shows Shape too; the rename must reach it as
        // well as both diagrams from setUp.
        DiagramEditor other = open(javaProject, "a.Shape");
        perform(rename(RENAME_TYPE, javaProject.findType("a.Shape"), "Circle"));
        assertNotNull(node(other, "a.Circle"));
        assertShown("a.Circle", "/refactor/src/a/Circle.java", "size", "draw");
    }

    /** A type no diagram shows keeps the participants out: the refactoring runs, the diagrams stay as they are. */
    @Test
    public void renameOfATypeNoDiagramShowsLeavesTheDiagrams() throws Exception {
        // Other is on no diagram. The rename must still succeed and leave both diagrams clean, and
        // so must its undo.
        perform(rename(RENAME_TYPE, javaProject.findType("b.Other"), "Another"));
        assertNotNull(javaProject.findType("b.Another"));
        assertShown("a.Shape", SHAPE, "size", "draw");
        assertFalse(open.isDirty());
        assertFalse(closed.isDirty());

        undo();
        assertNotNull(javaProject.findType("b.Other"));
        assertShown("a.Shape", SHAPE, "size", "draw");
    }

    /**
     * JDT's descriptor of a rename (RenameJavaElementDescriptor of jdt.core.manipulation, set up
     * through its public setters).
     */
    private static RefactoringDescriptor rename(String id, IJavaElement element, String newName) throws Exception {
        // setProject receives the name of the element's own Java project.
        RefactoringDescriptor descriptor = RefactoringCore.getRefactoringContribution(id).createDescriptor();
        set(descriptor, "setProject", String.class, element.getJavaProject().getElementName());
        set(descriptor, "setJavaElement", IJavaElement.class, element);
        set(descriptor, "setNewName", String.class, newName);
        set(descriptor, "setUpdateReferences", boolean.class, true);
        return descriptor;
    }

    private static void set(RefactoringDescriptor descriptor, String setter, Class<?> type, Object value) throws Exception {
        // getMethod matches exact parameter types. boolean.class names the primitive, so it finds
        // setUpdateReferences(boolean).
        descriptor.getClass().getMethod(setter, type).invoke(descriptor, value);
    }

    /** Runs the refactoring as the workbench does, with its undo on the refactoring undo manager. */
    private static void perform(RefactoringDescriptor descriptor) throws Exception {
        // status collects the problems found while the context is created. A null context fails
        // the test with that status as the message.
        RefactoringStatus status = new RefactoringStatus();
        RefactoringContext context = descriptor.createRefactoringContext(status);
        assertNotNull(status.toString(), context);
        // ALL_CONDITIONS runs both the initial and the final condition checks before the change is
        // made.
        PerformRefactoringOperation operation = new PerformRefactoringOperation(context, CheckConditionsOperation.ALL_CONDITIONS);
        // IWorkspace.run batches the resource change notifications of the whole refactoring into
        // the end of the operation.
        ResourcesPlugin.getWorkspace().run(operation, new NullProgressMonitor());
        assertFalse(operation.getConditionStatus().toString(), operation.getConditionStatus().hasFatalError());
        // The validation status is null when nothing was validated; only a fatal error fails the
        // test.
        assertTrue(String.valueOf(operation.getValidationStatus()),
                operation.getValidationStatus() == null || !operation.getValidationStatus().hasFatalError());
        // Waiting for the jobs lets the changes reach the diagrams before the test asserts on
        // them.
        assertTrue(waitForJobs());
    }

    private static void undo() throws Exception {
        // The test fails if there is nothing to undo. A null query is passed to performUndo.
        assertTrue(RefactoringCore.getUndoManager().anythingToUndo());
        RefactoringCore.getUndoManager().performUndo(null, new NullProgressMonitor());
        assertTrue(waitForJobs());
    }

    /**
     * The open diagram shows the type at the path with the rows; the closed diagram's file names it
     * with that path and, opened again, shows the same rows.
     */
    private void assertShown(String qualifiedName, String path, String... rows) throws Exception {
        RelationshipNode node = node(open, qualifiedName);
        assertNotNull(qualifiedName + " not on the open diagram", node);
        // The open node's identifier must hold exactly the expected workspace path, and its rows
        // must match in order.
        assertEquals(path, node.model().identifier().path().toString());
        List<String> shown = rows(open, qualifiedName);
        assertEquals(Arrays.asList(rows), shown);

        String file = contents(closed);
        // The attributes must appear in the order name, project, file. The project is the first
        // path segment, for example "refactor" for /refactor/src/a/Shape.java or "other" for
        // /other/src/a/Shape.java.
        assertTrue(file, file.contains("name=\"" + qualifiedName + "\" project=\"" + new Path(path).segment(0) + "\" file=\"" + path + "\""));
        DiagramEditor reopened = reopen(closed);
        try {
            assertEquals(Arrays.asList(rows), rows(reopened, qualifiedName));
        } finally {
            // The reopened editor is closed without saving inside finally, so a failed assertion
            // does not leave it open. Pending events are then run so the close completes before
            // the next step.
            page().closeEditor(reopened, false);
            processEvents();
        }
    }

    private void assertGone(String qualifiedName) throws Exception {
        assertNull(node(open, qualifiedName));
        String file = contents(closed);
        // Only the name attribute is searched for, so any element of the file carrying that name
        // counts as still shown.
        assertFalse(file, file.contains("name=\"" + qualifiedName + "\""));
    }
}
