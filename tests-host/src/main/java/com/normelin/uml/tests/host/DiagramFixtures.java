package com.normelin.uml.tests.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassifierDisplayOptions;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.Relationship;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.FeatureDisplayFilter;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.diagram.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Fixtures of the diagram tests: a Java project with a few related types, class-diagram files as
 * the program writes them, and a text form of a class diagram that two diagrams share when they
 * show the same.
 */
final class DiagramFixtures {

    /** A class diagram file as saved: no options, hence the defaults. */
    static final String EMPTY_DIAGRAM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<class-diagram version=\"1.0.0\" icons=\"true\">\n</class-diagram>\n";

    /** One attribute and one operation of each visibility, an initial value, a parameter, a nested class. */
    static final String C = "package p;\npublic class C {\n    public int a = 1;\n    int b;\n    protected int c;\n    private int d;\n"
            + "    public void m(int x) {\n    }\n    void n() {\n    }\n    protected void o() {\n    }\n    private void q() {\n    }\n"
            + "    public static class N {\n    }\n}\n";

    private DiagramFixtures() {
    }

    /** {@link #javaProject} with p.C too. */
    static IJavaProject javaProjectWithC(String name) throws Exception {
        IJavaProject project = javaProject(name);
        HostTests.createFile(project.getProject(), "src/p/C.java", C);
        assertTrue(HostTests.waitForJobs());
        return project;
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
        HostTests.processEvents();
    }

    /** The action as {@link #run} finds it for the models, not run. */
    static IAction action(DiagramEditor editor, String id, Object... models) {
        HostTests.page().activate(editor);
        List<Object> parts = new ArrayList<Object>();
        for (Object model : models) {
            parts.add(editor.getGraphicalViewer().getEditPartRegistry().get(model));
        }
        editor.getGraphicalViewer().setSelection(new StructuredSelection(parts));
        HostTests.processEvents();
        IAction action = editor.getActionRegistry().getAction(id);
        ((UpdateAction) action).update();
        return action;
    }

    /** The edit part of the model, its figure laid out. */
    static GraphicalEditPart part(DiagramEditor editor, Object model) {
        HostTests.processEvents();
        editor.getGraphicalViewer().flush();
        GraphicalEditPart part = (GraphicalEditPart) editor.getGraphicalViewer().getEditPartRegistry().get(model);
        assertNotNull("no edit part for " + model, part);
        return part;
    }

    /** {@link #javaProject} with q.Hub (fields of Spoke and Hub, use(p.B), Inner) and q.Spoke (a Hub field). */
    static IJavaProject hubProject(String name) throws Exception {
        IJavaProject project = javaProject(name);
        HostTests.createFile(project.getProject(), "src/q/Hub.java", "package q;\npublic class Hub {\n    Spoke spoke;\n"
                + "    Hub next;\n    public void use(p.B b) {\n    }\n    public static class Inner {\n    }\n}\n");
        HostTests.createFile(project.getProject(), "src/q/Spoke.java", "package q;\npublic class Spoke {\n    Hub hub;\n}\n");
        assertTrue(HostTests.waitForJobs());
        return project;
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

    /** A new diagram d.ucls of the project's types, opened. */
    static ClassDiagramEditor open(IJavaProject project, String... types) throws Exception {
        IType[] found = new IType[types.length];
        for (int i = 0; i < types.length; i++) {
            found[i] = project.findType(types[i]);
        }
        return (ClassDiagramEditor) JavaDiagrams.openDiagram(project.getProject(), "d.ucls", found);
    }

    static void undo(DiagramEditor editor, int times) {
        for (int i = 0; i < times; i++) {
            editor.getCommandStack().undo();
        }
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

    /**
     * A Java project with p.A extends p.B implements p.I, A holding a field of type B (an
     * association), built and indexed.
     */
    static IJavaProject javaProject(String name) throws Exception {
        IJavaProject project = HostTests.createJavaProject(name);
        IProject p = project.getProject();
        HostTests.createFile(p, "src/p/A.java", "package p;\npublic class A extends B implements I {\n    private B b;\n    public void run() {\n    }\n}\n");
        HostTests.createFile(p, "src/p/B.java", "package p;\npublic class B {\n    protected int count;\n}\n");
        HostTests.createFile(p, "src/p/I.java", "package p;\npublic interface I {\n    void run();\n}\n");
        assertTrue(HostTests.waitForJobs());
        return project;
    }

    /**
     * A class diagram file with a class node at (x, 20) for each type of the project's source
     * folder, in the form the program saves.
     */
    static String diagram(String project, String... qualifiedNames) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<class-diagram version=\"1.0.0\" icons=\"true\">\n");
        int x = 20;
        for (String qualifiedName : qualifiedNames) {
            xml.append("  <class language=\"java\" name=\"").append(qualifiedName).append("\" project=\"").append(project)
                    .append("\" file=\"/").append(project).append("/src/").append(qualifiedName.replace('.', '/'))
                    .append(".java\" binary=\"false\">\n")
                    .append("    <position x=\"").append(x).append("\" y=\"20\" width=\"120\" height=\"80\"/>\n")
                    .append("    <display visibility=\"true\" package-name=\"false\" initial-value=\"false\" signature=\"true\" auto-size=\"true\"/>\n")
                    .append("  </class>\n");
            x += 200;
        }
        return xml.append("</class-diagram>\n").toString();
    }

    /**
     * What a class diagram shows, one line per fact, in an order of its own: options, nodes
     * (kind, element, position, corner, display options) and relationships (kind, ends,
     * bendpoints).
     */
    static String describe(ClassDiagram diagram) {
        List<String> lines = new ArrayList<String>();
        lines.add("diagram icons=" + diagram.showIcons() + " image=" + diagram.automaticImage() + " add="
                + diagram.relationshipAddOptions().alwaysAddRelationships() + diagram.relationshipAddOptions().addGeneralizations()
                + diagram.relationshipAddOptions().addRealizations() + diagram.relationshipAddOptions().addAssociations()
                + diagram.relationshipAddOptions().addDependencies() + diagram.relationshipAddOptions().addNestingRelationships()
                + " " + describe(diagram.classifierDisplayOptions()) + " associations="
                + diagram.associationDisplayOptions().showLabels() + diagram.associationDisplayOptions().showMultiplicity());
        for (Node node : diagram.nodes()) {
            RelationshipNode relationshipNode = (RelationshipNode) node;
            lines.add("node " + node.getClass().getSimpleName() + " " + relationshipNode.model().identifier() + " "
                    + node.position() + " " + node.selfConnectionCorner()
                    + (node instanceof ClassifierNode ? " " + describe(((ClassifierNode) node).classifierDisplayOptions()) : ""));
        }
        for (Relationship relationship : diagram.relationships()) {
            lines.add("relationship " + relationship.type() + " " + name(relationship.sourceEnd().node()) + " -> "
                    + name(relationship.targetEnd().node()) + " " + relationship.bendpoints()
                    + (relationship instanceof Association ? " " + ((Association) relationship).associationDisplayOptions().showLabels()
                            + ((Association) relationship).associationDisplayOptions().showMultiplicity() : ""));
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
}
