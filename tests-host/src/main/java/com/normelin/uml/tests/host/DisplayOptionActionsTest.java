/*
 * Runs the editor's display actions, whose ids are the option names prefixed with
 * ClassDiagramEditor.DISPLAY, on a classifier and on an association. It then reads back the texts
 * of the figure's visible labels through shown and collect. It covers the attribute and operation
 * filter for each visibility, the none and all filters, toggle options undone through the command
 * stack, autosize, the diagram's icons, the default for adding generalizations, and the
 * association's label options. It ends with a FeatureDisplayFilter read from and written to a
 * preference store.
 */
package com.normelin.uml.tests.host;

import static com.normelin.uml.tests.host.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.controller.action.AddRelationshipsAction;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.FeatureDisplayFilter;


import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/** Job 11: display options set through the editor's actions (or the preferences) change the figures. */
public class DisplayOptionActionsTest {

    /**
     * Attributes first, then operations, each in the order public, package, protected, private, so
     * the entry at index i has visibility VISIBILITIES[i % 4].
     */
    private static final String[] MEMBERS = { "+ a: int", "~ b: int", "# c: int", "- d: int", "+ m(x: int)", "~ n()", "# o()", "- q()" };
    private static final String[] VISIBILITIES = { "public", "package", "protected", "private" };

    @Test
    public void displayActionsChangeTheFigures() throws Exception {
        IJavaProject project = javaProject("display");
        DiagramEditor editor = open(project, "p.C", "p.B");
        ClassifierNode c = (ClassifierNode) node(editor, "p.C");
        String all = shown(editor, c);
        for (int i = 0; i < MEMBERS.length; i++) {
            // For i = 5 this gives "operations.package", which must hide only "~ n()".
            String filter = (i < 4 ? "attributes." : "operations.") + VISIBILITIES[i % 4];
            assertTrue(all, all.contains(MEMBERS[i]));
            run(editor, filter, c);
            for (String member : MEMBERS) {
                // The != compares references, which is enough because member and MEMBERS[i] come
                // from the same array: exactly the member the filter names is hidden.
                assertEquals(filter + " " + member, member != MEMBERS[i], shown(editor, c).contains(member));
            }
            // Running the same filter again turns it back off and restores the full text.
            run(editor, filter, c);
            assertEquals(all, shown(editor, c));
        }
        run(editor, "attributes.none", c);
        // After attributes.none, neither "a: int" nor "d: int" may show, while "+ m(x: int)" must
        // still show.
        assertFalse(shown(editor, c).matches(".*[ad]: int.*") || !shown(editor, c).contains("+ m(x: int)"));
        run(editor, "operations.none", c);
        run(editor, "attributes.all", c);
        run(editor, "operations.all", c);
        assertEquals(all, shown(editor, c));

        // Each pair is an option and text it must make appear; a leading "|" marks the start of a
        // label, so "|a: int" is a label without its visibility sign.
        String[][] options = { { "visibility", "|a: int" }, { "attr_default", "+ a: int = 1" }, { "oper_signature", "|+ m()" },
                { "package_name", "|(from p)" } };
        for (String[] option : options) {
            assertFalse(all.contains(option[1]));
            run(editor, option[0], c);
            assertTrue(option[0] + " " + shown(editor, c), shown(editor, c).contains(option[1]));
            // The option is undone through the command stack, and the figure must go back to the
            // full text.
            editor.getCommandStack().undo();
            assertEquals(all, shown(editor, c));
        }

        // While autosize is on, the figure keeps its preferred size whatever bounds are set; after
        // the autosize action it takes the 400 by 300 set here.
        c.setPosition(new Rectangle(20, 300, 400, 300));
        assertEquals(part(editor, c).getFigure().getPreferredSize(), part(editor, c).getFigure().getSize());
        run(editor, "autosize", c);
        assertEquals(new Dimension(400, 300), part(editor, c).getFigure().getSize());

        assertTrue(all, all.contains("*"));
        // Icons are an option of the whole diagram, so the action is disabled with a classifier
        // selected and is run with no selection.
        assertFalse("icons are the diagram's", action(editor, ClassDiagramEditor.DISPLAY + "show_icons", c).isEnabled());
        run(editor, "show_icons");
        assertFalse(shown(editor, c).contains("*"));

        ClassDiagram diagram = (ClassDiagram) editor.diagram();
        // Turns off adding generalizations by default, so adding p.A at (600, 20) brings in only
        // its association to p.B.
        HostTests.run(editor, AddRelationshipsAction.ID_GENERALIZATION + ClassDiagramEditor.DEFAULT);
        assertFalse(diagram.relationshipAddOptions().addGeneralizations());
        add(editor, project.findType("p.A"), new Point(600, 20));
        assertEquals("[ASSOCIATION p.A-p.B]", relationships(diagram).toString());

        Object association = diagram.relationships().iterator().next();
        // The association first shows "-b" and "0..1"; the labels option hides the "-b" label and
        // the multiplicity option hides the other, leaving no visible label text.
        assertEquals("|-b|0..1|", shown(editor, association));
        run(editor, "association.labels", association);
        assertEquals("|0..1|", shown(editor, association));
        run(editor, "association.multiplicity", association);
        assertEquals("|", shown(editor, association));

        // the filters' preferences
        FeatureDisplayFilter filter = c.classifierDisplayOptions().operationFilter();
        // Fills a fresh store with the filter's defaults, turns off private operations there and
        // reads the store back into the filter, which must hide "- q()" and keep "+ m(".
        PreferenceStore store = new PreferenceStore();
        filter.setPreferenceDefaults(store);
        store.setValue("showPrivateOperations", false);
        filter.getPreferences(store);
        assertFalse(shown(editor, c).contains("- q()") || !shown(editor, c).contains("+ m("));
        // Writing the filter's state back into the store must record that public operations are
        // hidden.
        filter.setShowPublic(false);
        filter.setPreferences(store);
        assertFalse(store.getBoolean("showPublicOperations"));
    }

    private static void run(DiagramEditor editor, String option, Object... models) {
        HostTests.run(editor, ClassDiagramEditor.DISPLAY + option, models);
    }

    /** The texts of the figure's visible labels, "*" after those with an icon. */
    private static String shown(DiagramEditor editor, Object model) {
        // Starting with "|" puts a bar on both sides of every label, so a label "C" with an icon
        // followed by "+ a: int" gives "|C*|+ a: int|".
        StringBuilder text = new StringBuilder("|");
        collect(part(editor, model).getFigure(), text);
        return text.toString();
    }

    private static void collect(IFigure figure, StringBuilder text) {
        // An invisible figure hides its whole subtree, so its children are not visited.
        if (figure.isVisible()) {
            if (figure instanceof Label) {
                text.append(((Label) figure).getText()).append(((Label) figure).getIcon() == null ? "|" : "*|");
            }
            for (Object child : figure.getChildren()) {
                collect((IFigure) child, text);
            }
        }
    }
}
