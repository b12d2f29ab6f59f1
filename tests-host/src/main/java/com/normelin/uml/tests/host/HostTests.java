package com.normelin.uml.tests.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassDiagramHandle;
import com.normelin.uml.cls.model.ClassifierDisplayOptions;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.Relationship;
import com.normelin.uml.cls.model.RelationshipAddOptions;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.controller.action.AddClassifierFromDialogAction;
import com.normelin.uml.controller.request.DefaultCreationFactory;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.Feature;
import com.normelin.uml.model.FeatureDisplayFilter;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.diagram.Node;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Fixtures of the in-host tests, which run in the UI thread (waiting spins the event loop, so jobs
 * that need the display go on while a test waits): projects and files; class diagrams of Java types
 * made, opened and used as a user does it; text forms of what a diagram shows.
 */
public final class HostTests {

    private HostTests() {
    }

    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
    }

    /** Dispatches every pending UI event. */
    public static void processEvents() {
        Display display = Display.getCurrent();
        while (display != null && display.readAndDispatch()) {
            // dispatch all
        }
    }

    /** Spins the event loop until the condition holds; false on time-out. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end || !sleep(10)) {
                return false;
            }
            processEvents();
        }
        processEvents();
        return true;
    }

    /**
     * Waits until no job runs or waits to run (resource listeners, start-up jobs) and no build is
     * scheduled (the auto-build job sleeps a moment after a change), twice in a row 100 ms apart.
     */
    public static boolean waitForJobs() {
        BooleanSupplier idle = () -> Job.getJobManager().isIdle()
                && Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length == 0
                && Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD).length == 0;
        return waitUntil(idle, 120000) && waitUntil(() -> sleep(100) && idle.getAsBoolean(), 120000);
    }

    private static boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    static IProject createProject(String name) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        return project;
    }

    /** A Java project with the source folder src, the output folder bin and the running JRE. */
    static IJavaProject createJavaProject(String name) throws CoreException {
        IProject project = createProject(name);
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, null);
        IJavaProject javaProject = JavaCore.create(project);
        createFolder(project.getFolder("src"));
        javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
                JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) }, project.getFullPath().append("bin"), null);
        return javaProject;
    }

    /**
     * A Java project, built and indexed, with p.A extends p.B implements p.I (A has a B field);
     * p.C with an attribute and an operation of each visibility, an initial value, a parameter and
     * the nested class N; q.Hub (fields of Spoke and Hub, use(p.B), Inner) and q.Spoke (a Hub field).
     */
    static IJavaProject javaProject(String name) throws Exception {
        IJavaProject project = createJavaProject(name);
        IProject p = project.getProject();
        createFile(p, "src/p/A.java", "package p;\npublic class A extends B implements I {\n    private B b;\n    public void run() {\n    }\n}\n");
        createFile(p, "src/p/B.java", "package p;\npublic class B {\n    protected int count;\n}\n");
        createFile(p, "src/p/I.java", "package p;\npublic interface I {\n    void run();\n}\n");
        createFile(p, "src/p/C.java", "package p;\npublic class C {\n    public int a = 1;\n    int b;\n    protected int c;\n    private int d;\n"
                + "    public void m(int x) {\n    }\n    void n() {\n    }\n    protected void o() {\n    }\n    private void q() {\n    }\n"
                + "    public static class N {\n    }\n}\n");
        createFile(p, "src/q/Hub.java", "package q;\npublic class Hub {\n    Spoke spoke;\n"
                + "    Hub next;\n    public void use(p.B b) {\n    }\n    public static class Inner {\n    }\n}\n");
        createFile(p, "src/q/Spoke.java", "package q;\npublic class Spoke {\n    Hub hub;\n}\n");
        assertTrue(waitForJobs());
        return project;
    }

    /** Creates or overwrites a file, with its missing parent folders. */
    static IFile createFile(IContainer container, String path, String contents) throws CoreException {
        IFile file = container.getFile(new Path(path));
        ByteArrayInputStream stream = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            file.setContents(stream, true, false, null);
        } else {
            if (file.getParent() instanceof IFolder) {
                createFolder((IFolder) file.getParent());
            }
            file.create(stream, true, null);
        }
        return file;
    }

    static void createFolder(IFolder folder) throws CoreException {
        if (!folder.exists()) {
            if (folder.getParent() instanceof IFolder) {
                createFolder((IFolder) folder.getParent());
            }
            folder.create(true, true, null);
        }
    }

    /** Closes every editor without saving and deletes every project with its contents. */
    static void cleanUp() throws CoreException {
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
            if (window.getActivePage() != null) {
                window.getActivePage().closeAllEditors(false);
            }
        }
        processEvents();
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            project.delete(true, true, null);
        }
        waitForJobs();
    }

    /** A new diagram d.ucls, opened in its editor, with the types added as the type dialog adds them, saved. */
    static ClassDiagramEditor open(IJavaProject project, String... types) throws Exception {
        return openFile(project, "d.ucls", types);
    }

    /** A diagram closed.ucls made like {@link #open} and closed again. */
    static ClassDiagramHandle closedDiagram(IJavaProject project, String... types) throws Exception {
        ClassDiagramEditor editor = openFile(project, "closed.ucls", types);
        page().closeEditor(editor, false);
        assertTrue(waitForJobs());
        return (ClassDiagramHandle) editor.handle();
    }

    private static ClassDiagramEditor openFile(IJavaProject project, String name, String... types) throws Exception {
        IFile file = createFile(project.getProject(), name, "");
        assertTrue(waitForJobs());
        ClassDiagramEditor editor = (ClassDiagramEditor) IDE.openEditor(page(), file);
        for (int i = 0; i < types.length; i++) {
            add(editor, project.findType(types[i], new NullProgressMonitor()), new Point(20 + 200 * i, 20));
        }
        editor.doSave(null);
        assertTrue(waitForJobs());
        return editor;
    }

    /** A copy open.ucls of a saved diagram, opened: it shows the types through the element handles the manager holds. */
    static ClassDiagramEditor openCopy(ClassDiagramHandle diagram) throws Exception {
        IFile file = createFile(ResourcesPlugin.getWorkspace().getRoot().getFile(diagram.path()).getParent(), "open.ucls", contents(diagram));
        assertTrue(waitForJobs());
        return reopen(file);
    }

    /** Reopens a closed diagram in its editor. */
    static ClassDiagramEditor reopen(ClassDiagramHandle diagram) throws Exception {
        return reopen(ResourcesPlugin.getWorkspace().getRoot().getFile(diagram.path()));
    }

    private static ClassDiagramEditor reopen(IFile file) throws Exception {
        ClassDiagramEditor editor = (ClassDiagramEditor) IDE.openEditor(page(), file);
        processEvents();
        return editor;
    }

    static String contents(ClassDiagramHandle diagram) throws Exception {
        try (InputStream input = ResourcesPlugin.getWorkspace().getRoot().getFile(diagram.path()).getContents(true)) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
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
    static RelationshipNode node(DiagramEditor editor, String qualifiedName) {
        for (RelationshipNode node : ((ClassDiagram) editor.diagram()).relationshipNodes().values()) {
            if (qualifiedName.equals(node.model().identifier().qualifiedName())) {
                return node;
            }
        }
        return null;
    }

    /** The names of the attribute and operation rows the editor shows in the node's compartments. */
    static List<String> rows(DiagramEditor editor, String qualifiedName) {
        processEvents();
        RelationshipNode node = node(editor, qualifiedName);
        assertNotNull(qualifiedName + " not on " + editor.handle().path(), node);
        List<String> rows = new ArrayList<String>();
        collectRows(part(editor, node), rows);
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

    /**
     * Selects the edit parts of the models in the editor's viewer (no model: the diagram, as a
     * click on the background does), updates the editor's action of that id as the context menu
     * does, and runs it; fails if it is disabled.
     */
    static void run(DiagramEditor editor, String id, Object... models) {
        IAction action = action(editor, id, models);
        assertTrue(id + " disabled for " + Arrays.asList(models), action.isEnabled());
        action.run();
        processEvents();
    }

    /** The action as {@link #run} finds it for the models, not run. */
    static IAction action(DiagramEditor editor, String id, Object... models) {
        page().activate(editor);
        List<Object> parts = new ArrayList<Object>();
        for (Object model : models) {
            parts.add(editor.getGraphicalViewer().getEditPartRegistry().get(model));
        }
        editor.getGraphicalViewer().setSelection(new StructuredSelection(parts));
        processEvents();
        IAction action = editor.getActionRegistry().getAction(id);
        ((UpdateAction) action).update();
        return action;
    }

    /** The edit part of the model, its figure laid out. */
    static GraphicalEditPart part(DiagramEditor editor, Object model) {
        processEvents();
        editor.getGraphicalViewer().flush();
        GraphicalEditPart part = (GraphicalEditPart) editor.getGraphicalViewer().getEditPartRegistry().get(model);
        assertNotNull("no edit part for " + model, part);
        return part;
    }

    static void undo(DiagramEditor editor, int times) {
        for (int i = 0; i < times; i++) {
            editor.getCommandStack().undo();
        }
    }

    /** The relationships as "KIND source-target", sorted; an association's ends by name. */
    static List<String> relationships(ClassDiagram diagram) {
        List<String> result = new ArrayList<String>();
        for (Relationship relationship : diagram.relationships()) {
            String[] ends = { name(relationship.sourceEnd().node()), name(relationship.targetEnd().node()) };
            if (relationship instanceof Association) {
                Arrays.sort(ends);
            }
            result.add(relationship.type() + " " + ends[0] + "-" + ends[1]);
        }
        Collections.sort(result);
        return result;
    }

    /** Those of the kind, self-connections last. */
    static List<Relationship> relationships(ClassDiagram diagram, RelationshipType type) {
        List<Relationship> result = new ArrayList<Relationship>();
        for (Relationship relationship : diagram.relationships()) {
            if (relationship.type() == type) {
                result.add(relationship.isSelfConnection() ? result.size() : 0, relationship);
            }
        }
        return result;
    }

    /** A class diagram file as the program saves it, a class node at (x, 20) for each type of the project's source folder. */
    static String diagram(String project, String... qualifiedNames) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<class-diagram version=\"1.0.0\" icons=\"true\">\n");
        for (int i = 0; i < qualifiedNames.length; i++) {
            xml.append("  <class language=\"java\" name=\"").append(qualifiedNames[i]).append("\" project=\"").append(project)
                    .append("\" file=\"/").append(project).append("/src/").append(qualifiedNames[i].replace('.', '/'))
                    .append(".java\" binary=\"false\">\n    <position x=\"").append(20 + 200 * i).append("\" y=\"20\" width=\"120\" height=\"80\"/>\n")
                    .append("    <display visibility=\"true\" package-name=\"false\" initial-value=\"false\" signature=\"true\" auto-size=\"true\"/>\n")
                    .append("  </class>\n");
        }
        return xml.append("</class-diagram>\n").toString();
    }

    /**
     * What a class diagram shows, one line per fact, sorted: options, nodes (kind, element,
     * position, corner, display options) and relationships (kind, ends, bendpoints, the
     * association's options and ends).
     */
    static String describe(ClassDiagram diagram) {
        RelationshipAddOptions add = diagram.relationshipAddOptions();
        List<String> lines = new ArrayList<String>();
        lines.add("diagram icons=" + diagram.showIcons() + " image=" + diagram.automaticImage() + " add=" + add.alwaysAddRelationships()
                + add.addGeneralizations() + add.addRealizations() + add.addAssociations() + add.addDependencies()
                + add.addNestingRelationships() + " " + describe(diagram.classifierDisplayOptions()) + " associations="
                + diagram.associationDisplayOptions().showLabels() + diagram.associationDisplayOptions().showMultiplicity());
        for (Node node : diagram.nodes()) {
            lines.add("node " + node.getClass().getSimpleName() + " " + ((RelationshipNode) node).model().identifier() + " " + node.position()
                    + " " + node.selfConnectionCorner()
                    + (node instanceof ClassifierNode ? " " + describe(((ClassifierNode) node).classifierDisplayOptions()) : ""));
        }
        for (Relationship relationship : diagram.relationships()) {
            String line = "relationship " + relationship.type() + " " + name(relationship.sourceEnd().node()) + " -> "
                    + name(relationship.targetEnd().node()) + " " + relationship.bendpoints();
            if (relationship instanceof Association) {
                Association association = (Association) relationship;
                line += " " + association.associationDisplayOptions().showLabels() + association.associationDisplayOptions().showMultiplicity()
                        + describe(association.sourceEnd()) + describe(association.targetEnd());
            }
            lines.add(line);
        }
        Collections.sort(lines);
        return String.join("\n", lines);
    }

    private static String name(Node node) {
        return ((RelationshipNode) node).model().identifier().qualifiedName();
    }

    private static String describe(ClassifierDisplayOptions options) {
        return "visibility=" + options.showVisibility() + " package=" + options.showPackageName() + " initial="
                + options.showInitialValue() + " signature=" + options.showSignature() + " autoSize=" + options.autoSize()
                + " attributes=" + describe(options.attributeFilter()) + " operations=" + describe(options.operationFilter());
    }

    private static String describe(FeatureDisplayFilter filter) {
        return "" + filter.showPublic() + filter.showPackage() + filter.showProtected() + filter.showPrivate();
    }

    /** Navigable, the attribute's name and label position, the multiplicity and its position. */
    private static String describe(AssociationEnd end) {
        return " " + end.isNavigable() + (end.attributeNode() == null ? "" : " " + end.attributeNode().model().name() + end.attributeNode().position())
                + (end.multiplicityNode() == null ? "" : " " + end.multiplicityNode().multiplicity() + end.multiplicityNode().position());
    }

    /** Records the errors the platform logs (unhandled event loop exceptions, failed parts) from its creation until closed. */
    static final class LoggedErrors implements ILogListener, AutoCloseable {

        private final List<IStatus> errors = new ArrayList<IStatus>();

        LoggedErrors() {
            Platform.addLogListener(this);
        }

        public synchronized void logging(IStatus status, String plugin) {
            if (status.matches(IStatus.ERROR)) {
                errors.add(status);
            }
        }

        /** The logged errors whose exceptions are not of the expected kind, as text. */
        synchronized String unexpected(Class<?> expected) {
            StringBuilder result = new StringBuilder();
            for (IStatus status : errors) {
                if (!expected.isInstance(status.getException())) {
                    result.append(status.getMessage()).append(": ").append(status.getException()).append('\n');
                }
            }
            return result.toString();
        }

        public void close() {
            Platform.removeLogListener(this);
        }
    }
}
