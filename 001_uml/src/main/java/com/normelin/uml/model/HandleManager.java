/*
 * Keeps the plugin's registries: diagram handles by the workspace path of their file, and language
 * element handles both by the path of their element and by identifier. Diagram and language
 * element factories are found through Eclipse extension points on first use and cached. init must
 * run first, because it sets the logger used by addDiagram, removeDiagram and the language factory
 * lookup, and it creates the startup job that joinStartupJob waits for. The methods that change
 * the registries after init are synchronized on the manager, and add and remove change both
 * language maps together.
 */
package com.normelin.uml.model;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.model.diagram.IDiagramFactory;
import com.normelin.uml.util.EclipseHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

@SuppressWarnings("rawtypes")
public class HandleManager {

    /**
     * Empties the diagram and language registries but keeps the factory caches, then starts the
     * startup job one second later.
     */
    public void init() {
        LOG = FeatureActivator.logger(HandleManager.class);

        fileToDiagram.clear();

        fileToJavaElement.clear();
        identifierToJavaHandle.clear();

        startupJob = new StartupJob(this, "Initializing UML Designer");
        startupJob.schedule(1000);
    }

    /**
     * Needs init first, since the job is created there; an interrupt only ends the wait.
     */
    public void joinStartupJob() {
        try {
            startupJob.join();
        } catch (InterruptedException ex) {
            // don't care
        }
    }

    /**
     * Filled once, on the first call: each factory found under the bundle's
     * languageElementFactories extension is given this manager and keyed by its type, so a later
     * factory with the same type replaces an earlier one.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, ILanguageElementFactory> languageElementFactories() {
        if (languageElementFactories == null) {
            languageElementFactories = new HashMap<>();
            String extensionName = FeatureActivator.instance().getBundle().getSymbolicName() + ".languageElementFactories";

            for (ILanguageElementFactory factory : EclipseHelper.findExtensions(extensionName, "languageElementFactory",
                    ILanguageElementFactory.class)) {
                LOG.fine(extensionName + ": " + factory.getClass().getName());
                factory.setManager(this);
                languageElementFactories.put(factory.type(), factory);
            }
            LOG.fine(extensionName + ": " + languageElementFactories.size() + " found");
        }
        return languageElementFactories;
    }

    public Collection<ILanguageElementFactory> getFactories() {
        return languageElementFactories().values();
    }

    public ILanguageElementFactory getFactory(String type) {
        return languageElementFactories().get(type);
    }

    /**
     * The first factory that understands the element, in the map's unspecified order, or null when
     * none does.
     */
    public ILanguageElementFactory getFactory(Object languageElement) {
        for (ILanguageElementFactory factory : languageElementFactories().values()) {
            if (factory.understands(languageElement)) {
                return factory;
            }
        }
        return null;
    }

    /**
     * Cached on the first call and keyed by each factory's file extension, which is the key that
     * addDiagram and ResourceChangeListener look up by the path's extension.
     */
    public Map<String, IDiagramFactory<?, ?>> diagramFactories() {
        if (diagramFactories == null) {
            diagramFactories = new HashMap<>();
            for (IDiagramFactory<?, ?> diagramFactory : EclipseHelper.findExtensions(FeatureActivator.instance().getBundle()
                    .getSymbolicName() + ".diagramFactories", "diagramFactory", IDiagramFactory.class)) {
                diagramFactories.put(diagramFactory.fileExtension(), diagramFactory);
            }
        }
        return diagramFactories;
    }

    private Job startupJob;

    private Map<String, ILanguageElementFactory> languageElementFactories;

    private Map<String, IDiagramFactory<?, ?>> diagramFactories;

    final Map<IPath, DiagramHandle> fileToDiagram = new HashMap<IPath, DiagramHandle>();

    public Collection<DiagramHandle> diagramHandles() {
        return fileToDiagram.values();
    }

    public DiagramHandle<?> diagramHandle(IPath path) {
        return fileToDiagram.get(path);
    }

    /**
     * Returns null, leaving the existing handle as it is, for a path already registered, and
     * throws UMLException listing the known extensions joined by spaces when no factory matches.
     * The handle is put in the map only after unmarshalFile returns, so a load that throws leaves
     * the path unregistered.
     */
    public synchronized DiagramHandle<?> addDiagram(IPath diagramPath, boolean refresh) {
        LOG.entering(getClass().getName(), "addDiagram", diagramPath);
        if (fileToDiagram.containsKey(diagramPath)) {
            return null;
        }

        IDiagramFactory<?, ?> diagramFactory = diagramFactories().get(diagramPath.getFileExtension());
        if (diagramFactory == null) {
            StringBuilder builder = new StringBuilder();
            for (String extension : diagramFactories().keySet()) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(extension);
            }
            throw new UMLException("File " + diagramPath + " does not have a supported file extension (" + builder + ")");
        }

        DiagramHandle<?> diagramHandle = diagramFactory.createHandle(diagramPath);
        diagramHandle.unmarshalFile(refresh);
        fileToDiagram.put(diagramPath, diagramHandle);
        LOG.exiting(getClass().getName(), "addDiagram");
        return diagramHandle;
    }

    /**
     * Detaches the removed diagram from each language element it shows; an element left in no
     * diagram is removed from both language maps. An unknown path does nothing.
     */
    public synchronized void removeDiagram(IPath diagramPath) {
        LOG.entering(getClass().getName(), "removeDiagram", diagramPath);
        DiagramHandle<?> diagramHandle = fileToDiagram.remove(diagramPath);
        if (diagramHandle == null) {
            return;
        }

        for (ILanguageElementHandle languageElementHandle : diagramHandle.languageElementHandles()) {
            languageElementHandle.diagrams().remove(diagramHandle);
            if (languageElementHandle.diagrams().isEmpty()) {
                remove(languageElementHandle.identifier());
            }
        }
    }

    /**
     * An unregistered oldPath changes nothing.
     */
    public synchronized void updateDiagram(IPath oldPath, IPath newPath) {
        DiagramHandle<?> diagramHandle = fileToDiagram.remove(oldPath);
        if (diagramHandle != null) {
            fileToDiagram.put(newPath, diagramHandle);
        }
    }

    /**
     * Saves only dirty diagrams, each with the same progress monitor.
     */
    public void saveDiagrams(IProgressMonitor progressMonitor) {
        for (DiagramHandle<?> classDiagramHandle : diagramHandles()) {
            if (!classDiagramHandle.isDirty()) {
                continue;
            }

            classDiagramHandle.save(progressMonitor);
        }
    }

    /**
     * Handles grouped by the workspace path of the element's resource; remove drops a path once
     * its set is empty.
     */
    final Map<IPath, Set<ILanguageElementHandle>> fileToJavaElement = new HashMap<>();

    public synchronized Map<IPath, Set<ILanguageElementHandle>> languageElementHandlesByFile() {
        return Collections.unmodifiableMap(fileToJavaElement);
    }

    /**
     * Returns null rather than an empty set for a path with no handles; ResourceChangeListener
     * uses that null to skip unrelated files.
     */
    public synchronized Set<ILanguageElementHandle> languageElementHandles(IPath elementPath) {
        Set<ILanguageElementHandle> handles = fileToJavaElement.get(elementPath);
        return handles == null ? null : Collections.unmodifiableSet(handles);
    }

    /**
     * Precondition: the path has registered handles. Returns a new set of those whose class is
     * assignable to clazz.
     */
    public synchronized <T> Set<T> languageElementHandles(IPath elementPath, Class<T> clazz) {
        Set<T> result = new HashSet<>();
        for (ILanguageElementHandle handle : fileToJavaElement.get(elementPath)) {
            if (clazz.isAssignableFrom(handle.getClass())) {
                result.add(clazz.cast(handle));
            }
        }
        return result;
    }

    /**
     * Handles by identifier; add and remove keep this map in step with fileToJavaElement.
     */
    final Map<LanguageElementIdentifier, ILanguageElementHandle> identifierToJavaHandle = new HashMap<LanguageElementIdentifier, ILanguageElementHandle>();

    public Map<LanguageElementIdentifier, ILanguageElementHandle> languageElementHandlesByIdentifier() {
        return Collections.unmodifiableMap(identifierToJavaHandle);
    }

    public synchronized Collection<ILanguageElementHandle> languageElementHandles(String language) {
        Collection<ILanguageElementHandle> result = new ArrayList<>();
        for (ILanguageElementHandle handle : identifierToJavaHandle.values()) {
            if (handle.factory().type().equals(language)) {
                result.add(handle);
            }
        }
        return result;
    }

    /**
     * A second handle with an equal identifier replaces the first in the identifier map, while the
     * path set keeps both unless they are equal.
     */
    public synchronized void add(ILanguageElementHandle languageElementHandle) {
        Set<ILanguageElementHandle> handles = fileToJavaElement.get(languageElementHandle.identifier().path());
        if (handles == null) {
            handles = new HashSet<>();
            fileToJavaElement.put(languageElementHandle.identifier().path(), handles);
        }
        handles.add(languageElementHandle);
        identifierToJavaHandle.put(languageElementHandle.identifier(), languageElementHandle);
    }

    /**
     * If the identifier's path has no set, nothing is removed, not even from the identifier map.
     */
    public synchronized void remove(LanguageElementIdentifier identifier) {
        Set<ILanguageElementHandle> handles = fileToJavaElement.get(identifier.path());
        if (handles == null) {
            return;
        }

        ILanguageElementHandle handle = identifierToJavaHandle.get(identifier);
        handles.remove(handle);
        if (handles.size() == 0) {
            fileToJavaElement.remove(identifier.path());
        }
        identifierToJavaHandle.remove(identifier);
    }

    /**
     * Moves all handles of oldPath to newPath, merged with any already there, and gives each
     * handle in the merged set an identifier with the new path; throws UMLException when oldPath
     * has none.
     */
    public synchronized void updatePath(IPath oldPath, IPath newPath) {
        Set<ILanguageElementHandle> handles = fileToJavaElement.remove(oldPath);
        if (handles == null) {
            throw new UMLException("handles == null for oldPath '" + oldPath + "'");
        }
        // handles moved to newPath before (a renamed type's own change) stay registered there
        if (fileToJavaElement.containsKey(newPath)) {
            handles.addAll(fileToJavaElement.get(newPath));
        }
        fileToJavaElement.put(newPath, handles);
        for (ILanguageElementHandle languageElementHandle : handles) {
            LanguageElementIdentifier identifier = languageElementHandle.identifier();
            languageElementHandle.setIdentifier(identifier.projectName(), identifier.qualifiedName(), newPath);
        }
    }

    /**
     * An unknown old identifier changes nothing.
     */
    public synchronized void updateIdentifier(LanguageElementIdentifier oldIdentifier, LanguageElementIdentifier newIdentifier) {
        ILanguageElementHandle handle = identifierToJavaHandle.remove(oldIdentifier);

        if (handle != null) {
            identifierToJavaHandle.put(newIdentifier, handle);
        }
    }

    /**
     * Null until init runs.
     */
    static Logger LOG;
}
