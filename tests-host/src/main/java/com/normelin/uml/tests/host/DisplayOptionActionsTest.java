package com.normelin.uml.tests.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.controller.action.AddRelationshipsAction;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.FeatureDisplayFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.After;
import org.junit.Test;

/**
 * Job 11: the display options, set through the editor's actions, change what the figures show.
 */
public class DisplayOptionActionsTest {

    private static final String[] MEMBERS = { "+ a: int", "~ b: int", "# c: int", "- d: int", "+ m(x: int)", "~ n()", "# o()", "- q()" };
    private static final String[] FILTERS = { "attributes.public", "attributes.package", "attributes.protected", "attributes.private",
            "operations.public", "operations.package", "operations.protected", "operations.private" };

    @After
    public void cleanUp() throws Exception {
        HostTests.cleanUp();
    }

    @Test
    public void displayActionsChangeTheFigures() throws Exception {
        IJavaProject project = DiagramFixtures.javaProjectWithC("display");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.C"), project.findType("p.B"));
        ClassifierNode c = (ClassifierNode) JavaDiagrams.node(editor, "p.C");
        String all = shown(editor, c);
        for (int i = 0; i < FILTERS.length; i++) {
            assertTrue(all, all.contains(MEMBERS[i]));
            run(editor, FILTERS[i], c);
            for (String member : MEMBERS) {
                assertEquals(FILTERS[i] + " " + member, member != MEMBERS[i], shown(editor, c).contains(member));
            }
            run(editor, FILTERS[i], c);
            assertEquals(all, shown(editor, c));
        }
        run(editor, "attributes.none", c);
        assertFalse(shown(editor, c).contains("a: int") || shown(editor, c).contains("d: int"));
        assertTrue(shown(editor, c).contains("+ m(x: int)"));
        run(editor, "operations.none", c);
        run(editor, "attributes.all", c);
        run(editor, "operations.all", c);
        assertEquals(all, shown(editor, c));

        String[][] options = { { "visibility", "|a: int" }, { "attr_default", "+ a: int = 1" }, { "oper_signature", "|+ m()" },
                { "package_name", "|(from p)" } };
        for (String[] option : options) {
            assertFalse(all.contains(option[1]));
            run(editor, option[0], c);
            assertTrue(option[0] + " " + shown(editor, c), shown(editor, c).contains(option[1]));
            editor.getCommandStack().undo();
            assertEquals(all, shown(editor, c));
        }

        // a node sized automatically takes its figure's size, else its own
        c.setPosition(new Rectangle(20, 300, 400, 300));
        GraphicalEditPart part = part(editor, c);
        part.getFigure().getUpdateManager().performUpdate();
        assertEquals(part.getFigure().getPreferredSize(), part.getFigure().getSize());
        run(editor, "autosize", c);
        part.getFigure().getUpdateManager().performUpdate();
        assertEquals(new Dimension(400, 300), part.getFigure().getSize());

        assertTrue(all, all.contains("*"));
        run(editor, "show_icons");
        assertFalse(shown(editor, c).contains("*"));

        // relationships added by themselves: no generalizations, the association still
        ClassDiagram diagram = (ClassDiagram) editor.diagram();
        DiagramFixtures.run(editor, AddRelationshipsAction.ID_GENERALIZATION + ClassDiagramEditor.DEFAULT);
        assertFalse(diagram.relationshipAddOptions().addGeneralizations());
        JavaDiagrams.add(editor, project.findType("p.A"), new Point(600, 20));
        assertEquals(Arrays.asList("Association p.B"), JavaDiagrams.connections(editor, "p.A"));

        Object association = diagram.relationships().iterator().next();
        assertEquals(Arrays.asList("AttributeNode", "MultiplicityNode"), children(editor, association));
        run(editor, "association.labels", association);
        assertEquals(Arrays.asList("MultiplicityNode"), children(editor, association));
        run(editor, "association.multiplicity", association);
        assertTrue(children(editor, association).isEmpty());
    }

    @Test
    public void filterPreferencesReachTheFigures() throws Exception {
        IJavaProject project = DiagramFixtures.javaProjectWithC("display");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.C"));
        ClassifierNode c = (ClassifierNode) JavaDiagrams.node(editor, "p.C");
        FeatureDisplayFilter filter = c.classifierDisplayOptions().operationFilter();
        PreferenceStore store = new PreferenceStore();
        filter.setPreferenceDefaults(store);
        store.setValue("showPrivateOperations", false);
        filter.getPreferences(store);
        assertFalse(shown(editor, c).contains("- q()"));
        assertTrue(shown(editor, c).contains("- d: int"));
        filter.setShowPublic(false);
        filter.setPreferences(store);
        assertFalse(store.getBoolean("showPublicOperations"));
        assertTrue(store.getDefaultBoolean("showPublicOperations"));
    }

    private static void run(DiagramEditor editor, String option, Object... models) {
        DiagramFixtures.run(editor, ClassDiagramEditor.DISPLAY + option, models);
    }

    private static GraphicalEditPart part(DiagramEditor editor, Object model) {
        return (GraphicalEditPart) editor.getGraphicalViewer().getEditPartRegistry().get(model);
    }

    /** The texts of the figure's visible labels, "*" after those with an icon. */
    private static String shown(DiagramEditor editor, Object model) {
        HostTests.processEvents();
        StringBuilder text = new StringBuilder("|");
        collect(part(editor, model).getFigure(), text);
        return text.toString();
    }

    private static void collect(IFigure figure, StringBuilder text) {
        if (figure.isVisible()) {
            if (figure instanceof Label) {
                text.append(((Label) figure).getText()).append(((Label) figure).getIcon() == null ? "|" : "*|");
            }
            for (Object child : figure.getChildren()) {
                collect((IFigure) child, text);
            }
        }
    }

    private static List<String> children(DiagramEditor editor, Object model) {
        HostTests.processEvents();
        List<String> children = new ArrayList<String>();
        for (Object child : part(editor, model).getChildren()) {
            children.add(((EditPart) child).getModel().getClass().getSimpleName());
        }
        return children;
    }
}
