/*
 * Host tests of the diagram editor's actions and of the views that follow it, each on a fresh Java
 * project made by the HostTests helpers. They lay out overlapping figures, save the diagram in
 * each image format, refresh after an unsaved code edit, open the source and the type hierarchy,
 * check the order of the context menu and read the Outline and Properties trees. labels walks a
 * menu and checks its order along the way; view and text open a view without giving it the focus
 * and flatten its tree into one string.
 */
package com.normelin.uml.tests.host;

import static com.normelin.uml.tests.host.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normelin.uml.UMLException;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.controller.action.ImageType;
import com.normelin.uml.controller.action.OpenSourceAction;
import com.normelin.uml.controller.action.OpenTypeHierarchyAction;
import com.normelin.uml.controller.action.RefreshAction;
import com.normelin.uml.controller.action.SaveAsImageAction;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.diagram.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.ITypeHierarchyViewPart;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.PageBookView;
import org.junit.Test;

/** Jobs 12, 14-19: the editor's layout, image, refresh and open actions, context menu, Outline and Properties views. */
public class EditorActionsTest {

    @Test
    public void layoutLeavesNoFiguresOverlapping() throws Exception {
        IJavaProject project = javaProject("layout");
        for (String type : new String[] { "B", "C" }) { // figures wider than the layout's default size of 120 pixels
            createFile(project.getProject(), "src/p/" + type + ".java", "package p;\npublic class " + type + " {\n"
                    + "    public java.util.Map<String, String> operationWithALongName(java.util.List<String> first, java.util.Set<String> second) {\n"
                    + "        return null;\n    }\n}\n");
        }
        // The new sources must be built before the diagram is opened and their types are looked
        // up.
        assertTrue(waitForJobs());
        DiagramEditor editor = open(project);
        // Layout is disabled while the diagram has no nodes.
        assertFalse(action(editor, ClassDiagramEditor.LAYOUT).isEnabled());
        for (String type : new String[] { "p.A", "p.B", "p.I", "p.C" }) {
            // All four types are added at the same point, so their figures overlap before the
            // layout runs.
            add(editor, project.findType(type), new Point(100, 100));
        }
        run(editor, ClassDiagramEditor.LAYOUT);
        List<Rectangle> bounds = new ArrayList<Rectangle>();
        // Each node's bounds are compared with those of every node before it; a copy is stored
        // because draw2d returns the figure's own bounds rectangle.
        for (Node node : editor.diagram().nodes()) {
            Rectangle figure = part(editor, node).getFigure().getBounds();
            for (Rectangle other : bounds) {
                assertFalse(node + " overlaps " + other, figure.intersects(other));
            }
            bounds.add(figure.getCopy());
        }
    }

    @Test
    public void diagramIsSavedAsGifPngAndJpg() throws Exception {
        DiagramEditor editor = open(javaProject("image"), "p.A", "p.B");
        // The union of every node's bounds is the least size the saved image must hold.
        Rectangle nodes = new Rectangle();
        for (Node node : editor.diagram().nodes()) {
            nodes.union(part(editor, node).getFigure().getBounds());
        }
        for (ImageType type : ImageType.values()) {
            File file = File.createTempFile("diagram", "." + type.extension.toLowerCase());
            try (OutputStream output = new FileOutputStream(file)) {
                // The file type is taken from the temporary file's name, so each image type is
                // saved under its own extension.
                SaveAsImageAction.run(editor.getGraphicalViewer(), SaveAsImageAction.getFileType(file.getName()), output);
            }
            BufferedImage image = ImageIO.read(file);
            int width = image.getWidth();
            assertTrue(type + " holds " + nodes, width >= nodes.width && image.getHeight() >= nodes.height);
            // SWT's loader must read the same width that ImageIO reads.
            assertEquals(width, new ImageLoader().load(file.getPath())[0].width);
            // Index i maps to x = i % width and y = i / width; a pixel counts as dark when its
            // red, green and blue add up to less than 150, so black adds to 0 and white to 765.
            assertTrue(type + " is blank", IntStream.range(0, width * image.getHeight()).map(i -> image.getRGB(i % width, i / width))
                    .anyMatch(p -> (p >> 16 & 255) + (p >> 8 & 255) + (p & 255) < 150));
            file.delete();
        }
        try {
            // ".jpeg" is not a known extension, so getFileType must throw UMLException.
            SaveAsImageAction.getFileType("d.jpeg");
            fail();
        } catch (UMLException expected) {
        }
    }

    @Test
    public void refreshShowsTheChangedCode() throws Exception {
        IJavaProject project = javaProject("refresh");
        DiagramEditor editor = open(project, "p.B");
        // Refresh is disabled while nothing is selected.
        assertFalse(action(editor, RefreshAction.ID).isEnabled());
        ICompilationUnit unit = project.findType("p.B").getCompilationUnit();
        unit.becomeWorkingCopy(null);
        try {
            // edited, not saved: the diagram does not see it by itself
            unit.getBuffer().setContents("package p;\npublic class B {\n    protected int count;\n    int added;\n}\n");
            unit.reconcile(ICompilationUnit.NO_AST, false, null, null);
            assertTrue(waitForJobs());
            // After the jobs settle, the diagram still shows only the saved field.
            assertEquals(Arrays.asList("count"), rows(editor, "p.B"));
            run(editor, RefreshAction.ID, node(editor, "p.B"));
            // Refreshing the node is expected to reread the working copy and show both fields
            // within 5 seconds.
            assertTrue(waitUntil(() -> rows(editor, "p.B").size() == 2, 5000));
            assertEquals(Arrays.asList("count", "added"), rows(editor, "p.B"));
        } finally {
            // Discarding the working copy drops the unsaved edit even when an assertion fails.
            unit.discardWorkingCopy();
        }
    }

    @Test
    public void sourceAndTypeHierarchyOpenOnTheSelectedType() throws Exception {
        IJavaProject project = javaProject("open");
        IType a = project.findType("p.A");
        DiagramEditor editor = open(project, "p.A", "p.B");
        // Open Source is disabled without a selection; run on p.A, it makes p.A's compilation unit
        // the active editor's input.
        assertFalse(action(editor, OpenSourceAction.ID).isEnabled());
        run(editor, OpenSourceAction.ID, node(editor, "p.A"));
        assertEquals(a.getCompilationUnit(), JavaUI.getEditorInputJavaElement(page().getActiveEditor().getEditorInput()));

        run(editor, OpenTypeHierarchyAction.ID, node(editor, "p.A"));
        // The type hierarchy view must have p.A as its input once the jobs settle.
        assertTrue(waitForJobs());
        assertEquals(a, ((ITypeHierarchyViewPart) page().findView(JavaUI.ID_TYPE_HIERARCHY)).getInputElement());
    }

    @Test
    public void contextMenuIsSortedByLabel() throws Exception {
        DiagramEditor editor = open(javaProject("menu"), "p.C");
        // The node is selected so that the menu built below holds the actions for a selected
        // classifier.
        editor.getGraphicalViewer().select(part(editor, node(editor, "p.C")));
        String labels = labels(((MenuManager) editor.getGraphicalViewer().getContextMenu()).createContextMenu(editor.getGraphicalViewer().getControl()));
        for (String label : new String[] { "Open Source", "Refresh", "Display[", "Visibility", "Attributes[" }) {
            assertTrue(label + " in " + labels, labels.contains(label));
        }
    }

    /** The menu's items as shown, submenus in brackets; checks each run between separators is sorted. */
    private static String labels(Menu menu) {
        // Firing SWT.Show lets the menu's show listeners fill in its items before they are read,
        // as they would when the menu opens.
        menu.notifyListeners(SWT.Show, new Event());
        StringBuilder labels = new StringBuilder();
        String last = "";
        for (MenuItem item : menu.getItems()) {
            String label = item.getText().replace("&", "");
            // Labels must not decrease by String.compareTo; a separator passes, and its empty text
            // then becomes last, so each run between separators is checked on its own.
            assertTrue(last + " before " + label, (item.getStyle() & SWT.SEPARATOR) != 0 || last.compareTo(label) <= 0);
            last = label;
            // Submenus are read recursively, so their items are checked for order too.
            labels.append(label).append(item.getMenu() != null ? "[" + labels(item.getMenu()) + "] " : " ");
        }
        return labels.toString();
    }

    @Test
    public void outlineShowsClassifiersNestedClassifiersAndFeatures() throws Exception {
        open(javaProject("outline"), "p.C", "p.C.N", "p.B");
        // The expected tree lists B with its one field, and C with its nested type N before its
        // features.
        assertEquals("B[# count: int] C[N + a: int ~ b: int # c: int - d: int + m(x: int) ~ n() # o() - q()]",
                text(view(IPageLayout.ID_OUTLINE).getItems()));
    }

    @Test
    public void propertiesViewShowsTheSelectedClassifier() throws Exception {
        DiagramEditor editor = open(javaProject("properties"), "p.C");
        Tree tree = view(IPageLayout.ID_PROP_SHEET);
        // The editor is activated so that the Properties view follows its selection.
        page().activate(editor);
        editor.getGraphicalViewer().setSelection(new StructuredSelection(part(editor, node(editor, "p.C"))));
        // The view fills its tree later, so it is polled for up to 5 seconds.
        assertTrue(waitUntil(() -> tree.getItemCount() > 0, 5000));
        String properties = text(tree.getItems());
        for (String property : new String[] { "Name=p.C", "Project=properties", "Resource=/properties/src/p/C.java", "Language=java",
                "Binary=false", "Attributes=4", "Operations=4" }) {
            assertTrue(property + " in " + properties, properties.contains(property));
        }
    }

    /** The tree of the view's page; the view does not take the focus. */
    static Tree view(String id) throws Exception {
        // VIEW_VISIBLE shows the view without activating it, and processing events lets it create
        // its current page.
        PageBookView view = (PageBookView) page().showView(id, null, IWorkbenchPage.VIEW_VISIBLE);
        processEvents();
        return (Tree) view.getCurrentPage().getControl();
    }

    /** Item texts (with the value column as "=value"), children in brackets. */
    static String text(TreeItem[] items) {
        StringBuilder text = new StringBuilder();
        for (TreeItem item : items) {
            // Expanding each item first lets a lazily filled tree create the children read below.
            item.setExpanded(true);
            // The value column is added only when the tree has more than one column and the value
            // is not empty, which gives for example "Name=p.C".
            text.append(text.length() == 0 ? "" : " ").append(item.getText())
                    .append(item.getParent().getColumnCount() > 1 && item.getText(1).length() > 0 ? "=" + item.getText(1) : "")
                    .append(item.getItemCount() > 0 ? "[" + text(item.getItems()) + "]" : "");
        }
        return text.toString();
    }
}
