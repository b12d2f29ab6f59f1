package com.normelin.uml.cls.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.impl.CommandChange;

import java.util.logging.Logger;

import org.eclipse.ltk.core.refactoring.Change;

/** Change for a method move; it only logs the affected handle. */
public class MethodMove extends CommandChange<IClassifierHandle> {
  private static final Logger LOG = FeatureActivator.logger(MethodMove.class);

  /** Construct a method move change. */
  public MethodMove(IClassifierHandle handle) {
    super(handle);
  }

  /**
   * Only logs; the model is left untouched and the change returns itself as its undo.
   */
  @Override public Change perform() {
    LOG.warning("MethodMove handle=" + handle);
    return this;
  }
}
