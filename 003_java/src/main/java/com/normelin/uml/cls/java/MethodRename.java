/*
 * Renames one operation of a classifier and returns the undo. Performing sets the new name, and
 * the returned MethodRename, built with the old name, sets it back when performed.
 */
package com.normelin.uml.cls.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.Operation;
import com.normelin.uml.model.impl.CommandChange;

import java.util.logging.Logger;

import org.eclipse.ltk.core.refactoring.Change;

/** Change a method's name. */
public class MethodRename extends CommandChange<IClassifierHandle> {
  private static final Logger LOG = FeatureActivator.logger(MethodRename.class);

  private final Operation operation;
  private final String oldName;
  private final String newName;

  /** Construct a method rename change. */
  public MethodRename(Operation operation, String newName) {
    super(operation.classifier());
    this.operation = operation;
    // Read at construction, before perform changes the name, so the undo can restore it.
    this.oldName = operation.name();
    this.newName = newName;
  }

  @Override public Change perform() throws UMLException {
    LOG.fine("rename method " + operation + " to " + newName);

    operation.setName(newName);

    return new MethodRename(operation, oldName);
  }
}
