package com.normelin.uml.tests.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.editor.DiagramEditor;

import org.eclipse.gef.EditPart;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.PageBookView;
import org.junit.After;
import org.junit.Test;

/**
 * Jobs 15 and 16: the Outline view shows the diagram's tree, the Properties view the selected
 * classifier's properties.
 */
public class DiagramViewsTest {

    @After
    public void cleanUp() throws Exception {
        HostTests.cleanUp();
    }

    @Test
    public void outlineShowsClassifiersNestedClassifiersAndFeatures() throws Exception {
        IJavaProject project = DiagramFixtures.javaProjectWithC("outline");
        JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.C"), project.findType("p.C.N"), project.findType("p.B"));
        assertEquals("B[# count: int] C[N + a: int ~ b: int # c: int - d: int + m(x: int) ~ n() # o() - q()]",
                text(view(IPageLayout.ID_OUTLINE).getItems()));
    }

    @Test
    public void propertiesViewShowsTheSelectedClassifier() throws Exception {
        IJavaProject project = DiagramFixtures.javaProjectWithC("properties");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.C"));
        Tree tree = view(IPageLayout.ID_PROP_SHEET);
        HostTests.page().activate(editor);
        EditPart part = (EditPart) editor.getGraphicalViewer().getEditPartRegistry().get(JavaDiagrams.node(editor, "p.C"));
        editor.getGraphicalViewer().setSelection(new StructuredSelection(part));
        assertTrue(HostTests.waitUntil(() -> tree.getItemCount() > 0, 5000));
        String properties = text(tree.getItems());
        for (String property : new String[] { "Name=p.C", "Project=properties", "Resource=/properties/src/p/C.java", "Language=java",
                "Binary=false", "Attributes=4", "Operations=4" }) {
            assertTrue(property + " in " + properties, properties.contains(property));
        }
    }

    /** The view's page's tree, the view shown without taking the focus from the editor. */
    private static Tree view(String id) throws Exception {
        PageBookView view = (PageBookView) HostTests.page().showView(id, null, IWorkbenchPage.VIEW_VISIBLE);
        HostTests.processEvents();
        return (Tree) view.getCurrentPage().getControl();
    }

    /** Item texts (with the value column as "=value"), children in brackets. */
    private static String text(TreeItem[] items) {
        StringBuilder text = new StringBuilder();
        for (TreeItem item : items) {
            item.setExpanded(true);
            text.append(text.length() == 0 ? "" : " ").append(item.getText())
                    .append(item.getParent().getColumnCount() > 1 && item.getText(1).length() > 0 ? "=" + item.getText(1) : "")
                    .append(item.getItemCount() > 0 ? "[" + text(item.getItems()) + "]" : "");
        }
        return text.toString();
    }
}
