/*
 * Keeps the handle manager's diagram registry in step with workspace changes to diagram files.
 * Each handler looks up the diagram handle by the path that initialize stored. Unknown files that
 * are added or changed get registered. Deleted ones are unregistered and their open editor is
 * closed without saving, and moved ones get the new path. Content changes reload either the file
 * or the open editor. Editor work is queued with asyncExec so that it runs on the display's UI
 * thread.
 */
package com.normelin.uml.model;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.editor.DiagramEditor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;

public class DiagramChangeProcessor extends ResourceChangeProcessor {

    @Override
    public void resourceAdded() {
        // The target of a move of a known diagram is handled by resourceMoved of its source.
        if ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0 && manager.diagramHandle(delta.getMovedFromPath()) != null) {
            return;
        }
        // Reached for new files and for moves from a path that was not a registered diagram;
        // addDiagram ignores paths already registered and throws UMLException for an unknown
        // extension.
        manager.addDiagram(resourcePath, true);
    }

    @Override
    public void resourceDeleted() {
        DiagramHandle diagramHandle = manager.diagramHandle(resourcePath);
        if (diagramHandle == null) {
            return;
        }

        // The editor is fetched before removeDiagram and its close is queued on the display; a
        // deleted diagram without an editor is only unregistered.
        final DiagramEditor editor = diagramHandle.editor();
        manager.removeDiagram(resourcePath);
        if (editor != null) {
            Display display = editor.getSite().getShell().getDisplay();
            display.asyncExec(new Runnable() {
                public void run() {
                    editor.getSite().getPage().closeEditor(editor, false);
                };
            });
        }
    }

    @Override
    public void resourceMoved() {
        DiagramHandle diagramHandle = manager.diagramHandle(resourcePath);
        if (diagramHandle == null) {
            return;
        }
        diagramHandle.setPath(delta.getMovedToPath());
    }

    @Override
    public void resourceChanged() throws UMLException {
        // Marker, encoding and other changes that leave the content as it was are of no interest.
        if ((delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) == 0) {
            return;
        }
        DiagramHandle diagramHandle = manager.diagramHandle(resourcePath);

        if (diagramHandle == null) {
            manager.addDiagram(resourcePath, true);
        } else {
            if (diagramHandle.isRefreshing()) {
                LOG.fine("diagramHandle.isRefreshing(), ignoring change");
                return;
            }

            // An open diagram is reloaded through its editor instead of from the file here.
            if (!diagramHandle.isOpen()) {
                diagramHandle.unmarshalFile(true);
            } else {
                final DiagramEditor editor = diagramHandle.editor();

                LOG.fine("changing editor file '" + resourcePath + "'");

                ResourcesPlugin.getWorkspace().getRoot().getFile(resourcePath);
                Display display = editor.getSite().getShell().getDisplay();

                display.asyncExec(new Runnable() {
                    public void run() {
                        try {
                            diagramHandle.updateEditor();
                        } catch (UMLException e) {
                            // An unreadable file leaves the editor showing the diagram it had.
                            LOG.log(Level.WARNING, "diagram '" + diagramHandle.path() + "' not reloaded", e);
                        }
                    }
                });
            }
        }
    }

    private static final Logger LOG = FeatureActivator.logger(DiagramChangeProcessor.class);

}
