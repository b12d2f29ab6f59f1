/*
 * Refactoring change that sets a diagram handle's path to a destination and tells the resource
 * change listener about the old path. Its undo is another DiagramChange that moves the handle
 * back.
 */
package com.normelin.uml.model.impl;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.DiagramHandle;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

public class DiagramChange extends BaseChange {
  
  private final DiagramHandle handle;
  private final IPath destination;
  
  public DiagramChange(DiagramHandle handle,IPath destination) {
    this.handle = handle;
    this.destination = destination;
  }

  @Override
  public String getName() {
    return "Move diagram " + handle.path() + " to " + destination;
  }

  @Override
  public Change perform(IProgressMonitor pm) {
    // Read before setPath so the returned undo change can restore it.
    IPath source = handle.path();
    handle.setPath(destination);
    FeatureActivator.instance().resourceChangeListener().refactored(source);
    return new DiagramChange(handle,source);
  }
}
