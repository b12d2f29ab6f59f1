package com.normelin.uml.model;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.diagram.Diagram;
import com.normelin.uml.model.diagram.DiagramFactory;
import com.normelin.uml.util.XMLFormatter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.widgets.Display;

/**
 * Handle of one diagram file, made by the diagram factory of its extension and registered in the
 * HandleManager. It reads the file (XStream) into the persisted diagram, attaches that to the
 * language element handles, builds the diagram model on demand and writes it back. Commands run
 * on the open editor's command stack, or directly on the model when no editor is open.
 * Subclasses supply what depends on the diagram kind: the empty diagram, the persisted types and
 * the visitors that convert and connect.
 *
 * @param <D> the diagram model type
 */
public abstract class DiagramHandle<D extends Diagram> {

    private static final Logger LOG = FeatureActivator.logger(DiagramHandle.class);

    private final DiagramFactory<D, ?> diagramFactory;
    private final HandleManager manager;
    private IPath path;
    private D diagram;
    private Object persistedDiagram;
    private final Set<ILanguageElementHandle> languageElementHandles = new LinkedHashSet<ILanguageElementHandle>();
    private boolean dirty;
    private DiagramEditor editor;
    private boolean refreshing;
    private long savedModificationStamp = IResource.NULL_STAMP;
    /**
     * Commands executed while no editor was open, most recent first, for undo.
     */
    private final LinkedList<Command> undoCommands = new LinkedList<Command>();

    protected DiagramHandle(DiagramFactory<D, ?> diagramFactory, IPath path) {
        this(diagramFactory, FeatureActivator.manager(), path);
    }

    protected DiagramHandle(DiagramFactory<D, ?> diagramFactory, HandleManager manager, IPath path) {
        this.diagramFactory = diagramFactory;
        this.manager = manager;
        this.path = path;
    }

    /**
     * A new empty diagram of this handle, for a file without content.
     */
    protected abstract D createDiagram();

    /**
     * Builds the diagram model from the persisted diagram (through the kind's
     * UnmarshalDiagramVisitor).
     */
    protected abstract D unmarshal(Object persistedDiagram);

    /**
     * Builds the persisted diagram from the diagram model (through the kind's
     * MarshalDiagramVisitor).
     */
    protected abstract Object marshal(D diagram);

    /**
     * Attaches the persisted diagram's elements to the language element handles and adds those to
     * this handle (the kind's connect visitor).
     */
    protected abstract void connect(Object persistedDiagram);

    /**
     * Detaches the persisted diagram's elements from their language element handles.
     */
    protected abstract void disconnect(Object persistedDiagram);

    /**
     * The persisted diagram class first, then every persisted class whose XStream annotations
     * must be known to read a file. Their class loader loads the persisted types.
     */
    protected abstract Class<?>[] persistedTypes();

    public HandleManager manager() {
        return manager;
    }

    public DiagramFactory<D, ?> diagramFactory() {
        return diagramFactory;
    }

    public IPath path() {
        return path;
    }

    /**
     * Moves the handle to a new path; the manager's entry follows when it holds this handle.
     */
    public void setPath(IPath path) {
        IPath oldPath = this.path;
        this.path = path;
        if (manager != null && oldPath != null && manager.diagramHandle(oldPath) == this) {
            manager.updateDiagram(oldPath, path);
        }
    }

    protected IFile file() {
        return ResourcesPlugin.getWorkspace().getRoot().getFile(path);
    }

    /**
     * The diagram model, built from the persisted diagram on first use; a new empty diagram when
     * the file had no content.
     */
    public synchronized D diagram() {
        if (diagram == null) {
            diagram = persistedDiagram == null ? createDiagram() : unmarshal(persistedDiagram);
        }
        return diagram;
    }

    /**
     * The diagram as last read or saved; null for a file without content.
     */
    public Object persistedDiagram() {
        return persistedDiagram;
    }

    /**
     * Reads the file into the persisted diagram and connects it to the language element handles,
     * replacing what was read before (the old persisted diagram is disconnected and the model is
     * built again on demand). An empty file gives no persisted diagram, hence a new empty diagram.
     * With refresh, the handles of the diagram that have no language element are bound to it at
     * once, as the workspace is up; at startup (no refresh) that is left to their first use.
     */
    public synchronized void unmarshalFile(boolean refresh) {
        LOG.entering(getClass().getName(), "unmarshalFile", path);
        refreshing = true;
        try {
            Object newPersistedDiagram = readFile();
            if (persistedDiagram != null) {
                disconnect(persistedDiagram);
            }
            persistedDiagram = newPersistedDiagram;
            diagram = null;
            undoCommands.clear();
            dirty = false;
            if (persistedDiagram != null) {
                connect(persistedDiagram);
            }
            if (refresh) {
                bindLanguageElements();
            }
        } finally {
            refreshing = false;
        }
        LOG.exiting(getClass().getName(), "unmarshalFile");
    }

    private Object readFile() {
        IFile file = file();
        byte[] content;
        try (InputStream input = file.getContents(true)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1;) {
                output.write(buffer, 0, count);
            }
            content = output.toByteArray();
        } catch (CoreException | IOException e) {
            throw new UMLException("Cannot read diagram " + path, e);
        }
        if (new String(content, StandardCharsets.UTF_8).trim().isEmpty()) {
            return null;
        }
        Object result;
        try {
            result = xstream().fromXML(new ByteArrayInputStream(content));
        } catch (RuntimeException e) {
            throw new UMLException("Cannot read diagram " + path, e);
        }
        if (!persistedTypes()[0].isInstance(result)) {
            throw new UMLException("Diagram " + path + " holds " + result.getClass().getName() + ", not "
                    + persistedTypes()[0].getName());
        }
        return result;
    }

    private void bindLanguageElements() {
        for (ILanguageElementHandle handle : languageElementHandles.toArray(new ILanguageElementHandle[0])) {
            if (!handle.hasLanguageElement()) {
                Object languageElement = handle.identifier().lookupLanguageElement();
                if (languageElement != null) {
                    handle.setLanguageElement(languageElement);
                }
            }
        }
    }

    /**
     * XStream set up for this kind's persisted types, read through their class loader.
     */
    protected XStream xstream() {
        Class<?>[] types = persistedTypes();
        XStream xstream = new XStream(new DomDriver(StandardCharsets.UTF_8.name()));
        xstream.setClassLoader(types[0].getClassLoader());
        xstream.allowTypesByWildcard(new String[] { "com.normelin.**", "org.eclipse.draw2d.geometry.*", "java.util.*" });
        xstream.processAnnotations(types);
        return xstream;
    }

    /**
     * Writes the diagram formatted by XMLFormatter: the model when it has been built, else the
     * persisted diagram as read (and changed, e.g. by refactoring), else a new empty diagram. The
     * written form becomes the persisted diagram and the handle is clean again.
     */
    public synchronized void save(IProgressMonitor monitor) {
        LOG.entering(getClass().getName(), "save", path);
        refreshing = true;
        try {
            Object newPersistedDiagram = diagram != null || persistedDiagram == null ? marshal(diagram()) : persistedDiagram;
            if (newPersistedDiagram != persistedDiagram) {
                if (persistedDiagram != null) {
                    disconnect(persistedDiagram);
                }
                persistedDiagram = newPersistedDiagram;
                connect(persistedDiagram);
            }
            StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            StringWriter writer = new StringWriter();
            xstream().marshal(persistedDiagram, new CompactWriter(writer));
            xml.append(writer);
            byte[] content = XMLFormatter.process(xml).toString().getBytes(StandardCharsets.UTF_8);
            IFile file = file();
            if (file.exists()) {
                file.setContents(new ByteArrayInputStream(content), IResource.FORCE | IResource.KEEP_HISTORY, monitor);
            } else {
                file.create(new ByteArrayInputStream(content), IResource.FORCE, monitor);
            }
            savedModificationStamp = file.getModificationStamp();
            dirty = false;
        } catch (CoreException e) {
            throw new UMLException("Cannot save diagram " + path, e);
        } finally {
            refreshing = false;
        }
        final DiagramEditor editor = editor();
        if (editor != null) {
            inDisplayThread(new Runnable() {
                public void run() {
                    editor.saved();
                }
            });
        }
        LOG.exiting(getClass().getName(), "save");
    }

    /**
     * True while the handle reads or writes its file, and for the file as the handle last wrote
     * it: changes of the file that come from the handle itself.
     */
    public boolean isRefreshing() {
        return refreshing || savedModificationStamp != IResource.NULL_STAMP
                && savedModificationStamp == file().getModificationStamp();
    }

    /**
     * True when the handle has changes that are not saved yet (commands run without an editor,
     * changes of the persisted diagram).
     */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty() {
        dirty = true;
    }

    /**
     * The open diagram editor of this file, or null.
     */
    public DiagramEditor editor() {
        return editor;
    }

    /**
     * Called by the editor when it opens the file (and with null when it closes). A closed editor
     * leaves changes it did not save behind in the model, so the model is built anew from the
     * persisted diagram on next use.
     */
    public synchronized void setEditor(DiagramEditor editor) {
        if (editor == null && this.editor != null && !dirty) {
            diagram = null;
            undoCommands.clear();
        }
        this.editor = editor;
    }

    public boolean isOpen() {
        return editor() != null;
    }

    /**
     * Rereads the changed file and shows it in the open editor, whose command stack starts anew.
     * Runs on the display thread.
     */
    public void updateEditor() {
        unmarshalFile(true);
        DiagramEditor editor = editor();
        if (editor != null) {
            editor.updateContents();
            editor.saved();
        }
    }

    /**
     * Runs the command on the open editor's command stack (in the display thread), or directly on
     * the model when no editor is open; then the handle is dirty until saved, so that
     * HandleManager.saveDiagrams writes the change.
     */
    public void execute(final Command command) {
        final DiagramEditor editor = editor();
        if (editor != null) {
            inDisplayThread(new Runnable() {
                public void run() {
                    editor.getCommandStack().execute(command);
                }
            });
        } else {
            synchronized (this) {
                diagram();
                command.execute();
                undoCommands.addFirst(command);
            }
        }
        setDirty();
    }

    /**
     * Undoes the last command: on the open editor's command stack, or the last one run without an
     * editor.
     */
    public void undo() {
        final DiagramEditor editor = editor();
        if (editor != null) {
            inDisplayThread(new Runnable() {
                public void run() {
                    editor.getCommandStack().undo();
                }
            });
        } else {
            synchronized (this) {
                if (undoCommands.isEmpty()) {
                    return;
                }
                undoCommands.removeFirst().undo();
            }
        }
        setDirty();
    }

    private static void inDisplayThread(Runnable runnable) {
        if (Display.getCurrent() != null) {
            runnable.run();
        } else {
            Display.getDefault().syncExec(runnable);
        }
    }

    /**
     * The language element handles of this diagram; live, removal allowed.
     */
    public Collection<ILanguageElementHandle> languageElementHandles() {
        return languageElementHandles;
    }

    /**
     * Adds the handle to this diagram and this diagram to the handle's diagrams; a handle the
     * manager does not know yet is registered.
     */
    public void addLanguageElementHandle(ILanguageElementHandle handle) {
        languageElementHandles.add(handle);
        handle.diagrams().add(this);
        if (manager != null && manager.languageElementHandlesByIdentifier().get(handle.identifier()) != handle) {
            manager.add(handle);
        }
    }

    /**
     * Removes the handle from this diagram; a handle no diagram shows any more leaves the manager.
     */
    public void removeLanguageElementHandle(ILanguageElementHandle handle) {
        languageElementHandles.remove(handle);
        handle.diagrams().remove(this);
        if (manager != null && handle.diagrams().isEmpty()
                && manager.languageElementHandlesByIdentifier().get(handle.identifier()) == handle) {
            manager.remove(handle.identifier());
        }
    }

    /**
     * The handle of this diagram with the identifier, or null.
     */
    public ILanguageElementHandle languageElementHandle(LanguageElementIdentifier identifier) {
        for (ILanguageElementHandle handle : languageElementHandles) {
            if (identifier.equals(handle.identifier())) {
                return handle;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + path + "]";
    }
}
