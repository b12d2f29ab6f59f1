/*
 * Checks that edits to the Java sources of a workspace project reach two diagrams: an editor open
 * on a copy of a class diagram, and the closed diagram it was copied from. Each test starts from
 * setUp's fixture. Package p holds A, with a field of type B, a field x and a method m, and an
 * empty B. A test rewrites or deletes a source, waits for the workspace jobs, and then compares
 * the member rows and the relationships string of the open editor. Where it checks the closed
 * diagram, it does the same on that diagram opened again. The fields project, closed and open are
 * set afresh before each test.
 */
package com.normelin.uml.tests.host;

import static com.normelin.uml.tests.host.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.ClassDiagramHandle;
import com.normelin.uml.editor.DiagramEditor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 21: changes of the Java code reach the class diagrams that show its types, open
 * (ClassDiagramElementChangeProcessor runs commands on the editor) and closed (they show the code
 * as it is when they are opened again).
 */
public class JavaCodeChangeTest {

    /**
     * The tests edit this text of p.A by string replacement. Its field of type B gives the single
     * association the fixture starts with, and x and m are the rows that the replacements rename
     * or change.
     */
    private static final String A = "package p;\npublic class A {\n    public B b;\n    public int x;\n    public void m() {\n    }\n}\n";

    private IProject project;
    private ClassDiagramHandle closed;
    private ClassDiagramEditor open;

    @Before
    public void setUp() throws Exception {
        IJavaProject javaProject = createJavaProject("codechange");
        project = javaProject.getProject();
        createFile(project, "src/p/A.java", A);
        createFile(project, "src/p/B.java", "package p;\npublic class B {\n}\n");
        // Both sources must be in place before a diagram can name p.A and p.B; waitForJobs must
        // report true for the test to go on.
        assertTrue(waitForJobs());
        // The test keeps two diagrams: closed is the stored diagram showing p.A and p.B, and open
        // is an editor on a copy of it.
        closed = closedDiagram(javaProject, "p.A", "p.B");
        open = openCopy(closed);
        // This is the baseline that later tests compare against: rows in source order (field b,
        // field x, method m) and one association.
        assertEquals(Arrays.asList("b", "x", "m"), rows(open, "p.A"));
        assertEquals("[ASSOCIATION p.A-p.B]", relationships(open.diagram()).toString());
    }

    @Test
    public void editedMembersComeAndGoInOpenAndClosedDiagrams() throws Exception {
        // Replacing "x;" and "m()" renames the field to y and the method to n and keeps b, so the
        // rows must change in place from [b, x, m] to [b, y, n].
        createFile(project, "src/p/A.java", A.replace("x;", "y;").replace("m()", "n()"));
        assertTrue(waitForJobs());

        assertEquals(Arrays.asList("b", "y", "n"), rows(open, "p.A"));
        // The editor is closed without saving before the reopen, so the reopened rows come from
        // the closed handle and not from the editor's unsaved state.
        page().closeEditor(open, false);
        assertEquals(Arrays.asList("b", "y", "n"), rows(reopen(closed), "p.A"));
    }

    @Test
    public void deletedTypeLeavesOpenAndClosedDiagramsWithItsRelationships() throws Exception {
        // Deleting B removes the only target of A's association, so the open diagram must lose the
        // p.B node and the relationship but keep p.A.
        project.getFile("src/p/B.java").delete(true, null);
        assertTrue(waitForJobs());

        assertNull(node(open, "p.B"));
        assertNotNull(node(open, "p.A"));
        assertTrue(open.diagram().relationships().isEmpty());
        DiagramEditor reopened = reopen(closed);
        assertNull(node(reopened, "p.B"));
        assertNotNull(node(reopened, "p.A"));
    }

    @Test
    public void relationshipsFollowTheCode() throws Exception {
        // A now extends B and the line declaring b is dropped, so the association turns into a
        // generalization and only the rows x and m are left.
        createFile(project, "src/p/A.java", A.replace("class A", "class A extends B").replace("    public B b;\n", ""));
        assertTrue(waitForJobs());

        assertEquals("[GENERALIZATION p.A-p.B]", relationships(open.diagram()).toString());
        assertEquals(Arrays.asList("x", "m"), rows(open, "p.A"));

        // between two types of one file, once
        String b = "package p;\npublic class B {\n}\nclass D {\n}\n";
        // B.java gains a second, package-private top-level class D; D is then reached through B's
        // compilation unit and added to the open diagram at (20, 400).
        createFile(project, "src/p/B.java", b);
        assertTrue(waitForJobs());
        add(open, JavaCore.create(project).findType("p.B").getCompilationUnit().getType("D"), new Point(20, 400));
        // Giving D a field of type B adds the association p.B-p.D beside the generalization.
        createFile(project, "src/p/B.java", b.replace("class D {\n", "class D {\n    B b;\n"));
        assertTrue(waitForJobs());
        assertEquals("[ASSOCIATION p.B-p.D, GENERALIZATION p.A-p.B]", relationships(open.diagram()).toString());
        // Restoring the plain text of B.java drops D's field and with it the association.
        createFile(project, "src/p/B.java", b);
        assertTrue(waitForJobs());
        assertEquals("[GENERALIZATION p.A-p.B]", relationships(open.diagram()).toString());
        // Undoing a single command on the open editor's stack brings the association back, so the
        // removal driven by the code was run as an undoable command on that editor.
        undo(open, 1);
        assertEquals("[ASSOCIATION p.B-p.D, GENERALIZATION p.A-p.B]", relationships(open.diagram()).toString());
    }

    /** A type of the same name that is no class any more is not the element the node stands for. */
    @Test
    public void classTurnedIntoAnInterfaceLeavesTheDiagram() throws Exception {
        // B becomes an interface with the same qualified name; the p.B node must still leave the
        // diagram, while A's rows stay as they were.
        createFile(project, "src/p/B.java", "package p;\npublic interface B {\n}\n");
        assertTrue(waitForJobs());

        assertNull(node(open, "p.B"));
        List<String> rows = rows(open, "p.A");
        assertEquals(Arrays.asList("b", "x", "m"), rows);
    }

    /** Files no diagram shows, and changes that keep the members, change no diagram. */
    @Test
    public void otherChangesLeaveTheDiagramsAlone() throws Exception {
        // C refers to A, but no diagram shows C. The edit to A only changes a method body, so
        // neither diagram may become dirty and rows and association must stay as in setUp.
        createFile(project, "src/p/C.java", "package p;\npublic class C {\n    public A a;\n}\n");
        createFile(project, "src/p/A.java", A.replace("    public void m() {\n    }", "    public void m() {\n        x++;\n    }"));
        assertTrue(waitForJobs());

        assertFalse(open.isDirty());
        assertFalse(closed.isDirty());
        assertNull(node(open, "p.C"));
        assertEquals(Arrays.asList("b", "x", "m"), rows(open, "p.A"));
        assertEquals("[ASSOCIATION p.A-p.B]", relationships(open.diagram()).toString());
    }
}
