package com.normelin.uml.tests.host;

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
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.ITypeHierarchyViewPart;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Test;

/**
 * Jobs 12, 14, 17, 18 and 19: the editor's layout, image, refresh and open actions and its
 * context menu.
 */
public class EditorActionsTest {

    @After
    public void cleanUp() throws Exception {
        HostTests.cleanUp();
    }

    @Test
    public void layoutLeavesNoFiguresOverlapping() throws Exception {
        IJavaProject project = DiagramFixtures.javaProjectWithC("layout");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls");
        for (String type : new String[] { "p.A", "p.B", "p.I", "p.C" }) {
            JavaDiagrams.add(editor, project.findType(type), new Point(100, 100));
        }
        DiagramFixtures.run(editor, ClassDiagramEditor.LAYOUT);
        List<Rectangle> bounds = new ArrayList<Rectangle>();
        for (Node node : editor.diagram().nodes()) {
            GraphicalEditPart part = (GraphicalEditPart) editor.getGraphicalViewer().getEditPartRegistry().get(node);
            part.getFigure().getUpdateManager().performUpdate();
            for (Rectangle other : bounds) {
                assertFalse(node + " overlaps " + other, part.getFigure().getBounds().intersects(other));
            }
            bounds.add(part.getFigure().getBounds().getCopy());
        }
        assertEquals(4, bounds.size());
    }

    @Test
    public void diagramIsSavedAsGifPngAndJpg() throws Exception {
        IJavaProject project = DiagramFixtures.javaProject("image");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.A"), project.findType("p.B"));
        assertTrue(editor.getActionRegistry().getAction(SaveAsImageAction.ID).isEnabled());
        Rectangle nodes = new Rectangle();
        for (Node node : editor.diagram().nodes()) {
            nodes.union(((GraphicalEditPart) editor.getGraphicalViewer().getEditPartRegistry().get(node)).getFigure().getBounds());
        }
        for (ImageType type : ImageType.values()) {
            File file = File.createTempFile("diagram", "." + type.extension.toLowerCase());
            try (OutputStream output = new FileOutputStream(file)) {
                SaveAsImageAction.run(editor.getGraphicalViewer(), SaveAsImageAction.getFileType(file.getName()), output);
            }
            BufferedImage image = ImageIO.read(file);
            assertTrue(type + " " + image.getWidth() + "x" + image.getHeight() + " holds " + nodes,
                    image.getWidth() >= nodes.width && image.getHeight() >= nodes.height);
            assertEquals(image.getWidth(), new ImageLoader().load(file.getPath())[0].width);
            int width = image.getWidth();
            assertTrue(type + " shows the lines and names", IntStream.range(0, width * image.getHeight()).map(i -> image.getRGB(i % width, i / width))
                    .anyMatch(p -> (p >> 16 & 255) + (p >> 8 & 255) + (p & 255) < 150));
            file.delete();
        }
        try {
            SaveAsImageAction.getFileType("d.jpeg");
            fail();
        } catch (UMLException expected) {
        }
    }

    @Test
    public void refreshShowsTheChangedCode() throws Exception {
        IJavaProject project = DiagramFixtures.javaProject("refresh");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.B"));
        ICompilationUnit unit = project.findType("p.B").getCompilationUnit();
        unit.becomeWorkingCopy(null);
        try {
            // edited as in an editor, not saved: the diagram does not see it by itself
            unit.getBuffer().setContents("package p;\npublic class B {\n    protected int count;\n    int added;\n}\n");
            unit.reconcile(ICompilationUnit.NO_AST, false, null, null);
            assertTrue(HostTests.waitForJobs());
            assertEquals(Arrays.asList("count"), JavaDiagrams.rows(editor, "p.B"));
            DiagramFixtures.run(editor, RefreshAction.ID, JavaDiagrams.node(editor, "p.B"));
            assertTrue(HostTests.waitUntil(() -> JavaDiagrams.rows(editor, "p.B").size() == 2, 5000));
            assertEquals(Arrays.asList("count", "added"), JavaDiagrams.rows(editor, "p.B"));
        } finally {
            unit.discardWorkingCopy();
        }
    }

    @Test
    public void sourceAndTypeHierarchyOpenOnTheSelectedType() throws Exception {
        IJavaProject project = DiagramFixtures.javaProject("open");
        IType a = project.findType("p.A");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", a, project.findType("p.B"));
        DiagramFixtures.run(editor, OpenSourceAction.ID, JavaDiagrams.node(editor, "p.A"));
        assertEquals(a.getCompilationUnit(), JavaUI.getEditorInputJavaElement(HostTests.page().getActiveEditor().getEditorInput()));

        DiagramFixtures.run(editor, OpenTypeHierarchyAction.ID, JavaDiagrams.node(editor, "p.A"));
        assertTrue(HostTests.waitForJobs());
        ITypeHierarchyViewPart view = (ITypeHierarchyViewPart) HostTests.page().findView(JavaUI.ID_TYPE_HIERARCHY);
        assertEquals(a, view.getInputElement());
    }

    @Test
    public void contextMenuIsSortedByLabel() throws Exception {
        IJavaProject project = DiagramFixtures.javaProjectWithC("menu");
        DiagramEditor editor = JavaDiagrams.openDiagram(project.getProject(), "d.ucls", project.findType("p.C"));
        editor.getGraphicalViewer().select((GraphicalEditPart) editor.getGraphicalViewer().getEditPartRegistry()
                .get(JavaDiagrams.node(editor, "p.C")));
        MenuManager menu = (MenuManager) editor.getGraphicalViewer().getContextMenu();
        menu.createContextMenu(editor.getGraphicalViewer().getControl()).notifyListeners(SWT.Show, new Event());
        String labels = labels(menu);
        for (String label : new String[] { "Open Source", "Refresh", "Display[", "Visibility", "Attributes[", "Private" }) {
            assertTrue(label + " in " + labels, labels.contains(label));
        }
    }

    /** The labels of the menu's items, submenus in brackets; checks each run between separators is in order. */
    private static String labels(MenuManager menu) {
        StringBuilder labels = new StringBuilder();
        String last = "";
        for (IContributionItem item : menu.getItems()) {
            if (item.isSeparator() || item.isGroupMarker()) {
                last = "";
                continue;
            }
            String label = item instanceof MenuManager ? ((MenuManager) item).getMenuText()
                    : ((org.eclipse.jface.action.ActionContributionItem) item).getAction().getText();
            label = label.replace("&", "");
            System.out.println("MENUITEM " + label + " " + item.getClass().getName() + " " + item.getId()); //DEBUG
            assertTrue(last + " before " + label, last.compareTo(label) <= 0);
            last = label;
            labels.append(label).append(item instanceof MenuManager ? "[" + labels((MenuManager) item) + "] " : " ");
        }
        return labels.toString();
    }
}
