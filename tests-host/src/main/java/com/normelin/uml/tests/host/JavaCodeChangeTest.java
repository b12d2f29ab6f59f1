package com.normelin.uml.tests.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.model.ClassDiagramHandle;
import com.normelin.uml.editor.DiagramEditor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 21: changes of the Java code reach the class diagrams that show its types, open
 * (ClassDiagramElementChangeProcessor runs commands on the editor) and closed (they show the code
 * as it is when they are opened again).
 */
public class JavaCodeChangeTest {

    private static final String A = "package p;\npublic class A {\n    public B b;\n    public int x;\n    public void m() {\n    }\n}\n";

    private IProject project;
    private ClassDiagramHandle closed;
    private DiagramEditor open;

    @Before
    public void setUp() throws Exception {
        IJavaProject javaProject = HostTests.createJavaProject("codechange");
        project = javaProject.getProject();
        HostTests.createFile(project, "src/p/A.java", A);
        HostTests.createFile(project, "src/p/B.java", "package p;\npublic class B {\n}\n");
        assertTrue(HostTests.waitForJobs());
        closed = JavaDiagrams.closedDiagram(project, "closed.ucls", javaProject.findType("p.A"), javaProject.findType("p.B"));
        open = JavaDiagrams.openCopy(closed, "open.ucls");
        assertEquals(Arrays.asList("b", "x", "m"), JavaDiagrams.rows(open, "p.A"));
        assertEquals(Arrays.asList("Association p.B"), JavaDiagrams.connections(open, "p.A"));
    }

    @After
    public void cleanUp() throws Exception {
        HostTests.cleanUp();
    }

    @Test
    public void editedMembersComeAndGoInOpenAndClosedDiagrams() throws Exception {
        HostTests.createFile(project, "src/p/A.java", A.replace("x;", "y;").replace("m()", "n()"));
        assertTrue(HostTests.waitForJobs());

        assertEquals(Arrays.asList("b", "y", "n"), JavaDiagrams.rows(open, "p.A"));
        HostTests.page().closeEditor(open, false);
        assertEquals(Arrays.asList("b", "y", "n"), JavaDiagrams.rows(JavaDiagrams.reopen(closed), "p.A"));
    }

    @Test
    public void deletedTypeLeavesOpenAndClosedDiagramsWithItsRelationships() throws Exception {
        project.getFile("src/p/B.java").delete(true, null);
        assertTrue(HostTests.waitForJobs());

        assertNull(JavaDiagrams.node(open, "p.B"));
        assertNotNull(JavaDiagrams.node(open, "p.A"));
        assertTrue(JavaDiagrams.connections(open, "p.A").isEmpty());
        DiagramEditor reopened = JavaDiagrams.reopen(closed);
        assertNull(JavaDiagrams.node(reopened, "p.B"));
        assertNotNull(JavaDiagrams.node(reopened, "p.A"));
    }

    @Test
    public void relationshipsFollowTheCode() throws Exception {
        HostTests.createFile(project, "src/p/A.java", A.replace("class A", "class A extends B").replace("    public B b;\n", ""));
        assertTrue(HostTests.waitForJobs());

        assertEquals(Arrays.asList("Generalization p.B"), JavaDiagrams.connections(open, "p.A"));
        assertEquals(Arrays.asList("x", "m"), JavaDiagrams.rows(open, "p.A"));
    }

    /** A type of the same name that is no class any more is not the element the node stands for. */
    @Test
    public void classTurnedIntoAnInterfaceLeavesTheDiagram() throws Exception {
        HostTests.createFile(project, "src/p/B.java", "package p;\npublic interface B {\n}\n");
        assertTrue(HostTests.waitForJobs());

        assertNull(JavaDiagrams.node(open, "p.B"));
        List<String> rows = JavaDiagrams.rows(open, "p.A");
        assertEquals(Arrays.asList("b", "x", "m"), rows);
    }

    /** Files no diagram shows, and changes that keep the members, change no diagram. */
    @Test
    public void otherChangesLeaveTheDiagramsAlone() throws Exception {
        HostTests.createFile(project, "src/p/C.java", "package p;\npublic class C {\n    public A a;\n}\n");
        HostTests.createFile(project, "src/p/A.java", A.replace("    public void m() {\n    }", "    public void m() {\n        x++;\n    }"));
        assertTrue(HostTests.waitForJobs());

        assertFalse(open.isDirty());
        assertFalse(closed.isDirty());
        assertNull(JavaDiagrams.node(open, "p.C"));
        assertEquals(Arrays.asList("b", "x", "m"), JavaDiagrams.rows(open, "p.A"));
        assertEquals(Arrays.asList("Association p.B"), JavaDiagrams.connections(open, "p.A"));
    }
}
