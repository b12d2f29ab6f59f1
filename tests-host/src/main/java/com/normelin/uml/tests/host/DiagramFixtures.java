package com.normelin.uml.tests.host;

import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassifierDisplayOptions;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.Relationship;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.model.FeatureDisplayFilter;
import com.normelin.uml.model.diagram.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Fixtures of the diagram tests: a Java project with a few related types, class-diagram files as
 * the program writes them, and a text form of a class diagram that two diagrams share when they
 * show the same.
 */
final class DiagramFixtures {

    /** A class diagram file as saved: no options, hence the defaults. */
    static final String EMPTY_DIAGRAM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<class-diagram version=\"1.0.0\" icons=\"true\">\n</class-diagram>\n";

    private DiagramFixtures() {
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
