/*
 * Outline page for the class diagram editor. It gives the base DiagramOutlinePage the
 * class-diagram context menu and a tree-part factory, so the outline shows the same diagram
 * through tree edit parts.
 */
package com.normelin.uml.cls.editor;

import com.normelin.uml.cls.controller.outline.TreePartFactory;
import com.normelin.uml.outline.DiagramOutlinePage;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartFactory;

public class ClassDiagramOutlinePage extends DiagramOutlinePage<ClassDiagramEditor> {

    public ClassDiagramOutlinePage(ClassDiagramEditor editor) {
        super(editor);
    }

    @Override
    protected ContextMenuProvider createContextMenuProvider() {
        return new ClassDiagramContextMenuProvider(getViewer(), editor());
    }

    @Override
    protected EditPartFactory createEditPartFactory() {
        // The factory receives this page itself.
        return new TreePartFactory(this);
    }
}
