package com.normelin.uml.model.impl;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.HandleManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Base for refactoring changes. It takes the handle manager from FeatureActivator, reports no
 * modified element, keeps no validation data and is always valid.
 */
public abstract class BaseChange extends Change {

  protected final HandleManager diagramManager = FeatureActivator.manager();

  public Object getModifiedElement() {
    return null;
  }

  public void initializeValidationData(IProgressMonitor pm) {

  }

  public RefactoringStatus isValid(IProgressMonitor pm) {
    return new RefactoringStatus();
  }

}
