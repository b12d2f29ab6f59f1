/*
 * Finds diagram files when the workspace starts up and registers them with the handle manager. The
 * work runs in two phases. First, determineDiagramPaths walks the workspace's in-memory element
 * tree from the root, and the inner visitor collects the path of each file whose extension is a
 * key of the manager's diagram factories. Then run registers each collected path that still exists
 * as a file, advancing the monitor one unit per path. Cancellation in either phase ends the job
 * with a CANCEL severity.
 */
package com.normelin.uml.model;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.internal.resources.ResourceInfo;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.internal.watson.ElementTree;
import org.eclipse.core.internal.watson.ElementTreeIterator;
import org.eclipse.core.internal.watson.IElementContentVisitor;
import org.eclipse.core.internal.watson.IPathRequestor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job run at startup to locate diagrams.  Determines which existing
 * resources are diagrams and registers them with the handle manager.
 */
public final class StartupJob extends Job {

  static final Logger LOG = FeatureActivator.logger(StartupJob.class);
  
  /**
   * Supplies the extension-to-factory map used to pick candidates and receives every diagram that
   * run registers.
   */
  protected final HandleManager handleManager;
  
  public StartupJob(HandleManager diagramManager, String name) {
    super(name);
    this.handleManager = diagramManager;
  }

  /**
   * Search for diagram resources and monitor progress.
   */
  protected IStatus run(IProgressMonitor monitor) {

    LOG.entering(this.getClass().getName(), "run(Monitor)");

    // The search phase gives no total work; the second task is sized to the number of candidates,
    // so each worked(1) below is one path.
    monitor.beginTask("Searching UML Diagrams", 0);
    List<IPath> diagramPaths = determineDiagramPaths(monitor);

    monitor.beginTask("Initializing UML Designer", diagramPaths.size());
    int severity = Status.OK;

    for (IPath path : diagramPaths) {
      // If the search was canceled, the list may be partial, and this check breaks out before the
      // first path is registered.
      if (monitor.isCanceled()) {
        severity = Status.CANCEL;
        break;
      }

      // only files that still exist are added
      try {
        // Paths come from the element tree read earlier, so a file may have gone in the meantime;
        // missing files are skipped, not registered.
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        if (file.exists()) {
          handleManager.addDiagram(path, false);
        }
      } catch (UMLException x) {
        // ignored - the diagram is skipped.
      }
      // Counted for skipped and failed paths too, so the total always matches diagramPaths.size().
      monitor.worked(1);
    }

    // Severity alone carries the cancellation; the code and the "finished" message are the same
    // either way.
    IStatus result = new Status(severity, FeatureActivator.instance()
        .getBundle().getSymbolicName(), Status.OK, "finished", null);

    LOG.exiting(this.getClass().getName(), "run(Monitor)", result);

    return result;
  }

  /**
   * Visit IResource tree, locating paths to files that may be diagrams.
   */
  private List<IPath> determineDiagramPaths(IProgressMonitor monitor) {

    LOG.entering(StartupJob.class.getName(), "determineDiagramPaths");

    // The cast relies on the workspace being the internal Workspace implementation, which exposes
    // getElementTree; starting at "/" covers every project.
    Workspace workspace = (Workspace) ResourcesPlugin.getWorkspace();
    ElementTreeIterator iterator = new ElementTreeIterator(workspace
        .getElementTree(), new Path("/"));
    ElementContentVisitor visitor = new ElementContentVisitor(monitor);
    iterator.iterate(visitor);

    LOG.exiting(StartupJob.class.getName(), "determineDiagramPaths");

    return visitor.diagramPaths;
  }

  /**
   * Element tree visitor that collects file resources whose extension has a
   * registered diagram factory.
   */
  private final class ElementContentVisitor implements IElementContentVisitor {

    protected final List<IPath> diagramPaths = new ArrayList<IPath>();

    private final IProgressMonitor monitor;

    protected ElementContentVisitor(IProgressMonitor monitor) {
      this.monitor = monitor;
    }

    public boolean visitElement(ElementTree tree, IPathRequestor requestor,
        Object elementContents) {
      // Returning false keeps the iterator out of this element's children, so a canceled search
      // stops descending.
      if (monitor.isCanceled()) {
        return false;
      }
      // Elements without ResourceInfo content are not candidates, but their children are still
      // visited.
      if (!(elementContents instanceof ResourceInfo)) {
        return true;
      }
      ResourceInfo resourceInfo = (ResourceInfo) elementContents;
      // Projects and folders return true so the files below them are reached.
      if (resourceInfo.getType() != IResource.FILE) {
        return true;
      }
      IPath path = requestor.requestPath();
      // For "model/a.uml" the key checked is "uml"; a name with no extension, such as "Makefile",
      // gives null and is passed over.
      if (path.getFileExtension() == null
          || !handleManager.diagramFactories().containsKey(
              path.getFileExtension())) {
        return true;
      }

      diagramPaths.add(path);

      return true;
    }
  }

}
