/*
 * Undoable GEF command that asks its accessor to set the old value on construction, apply the new
 * value on execute and apply the old value again on undo.
 */
package com.normelin.uml.model.command;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.Accessor;

import java.util.logging.Logger;

import org.eclipse.gef.commands.Command;

public class SetValueCommand extends Command {
  
  private static final Logger LOG = FeatureActivator.logger(SetValueCommand.class);
  
  private final Accessor<?> accessor;

  public SetValueCommand(String name, Accessor<?> accessor) {
    super(name);
    this.accessor = accessor;
    // Runs when the command is built, not when it is executed.
    this.accessor.setOldValue();
  }

  @Override
  public void execute() {
    LOG.entering(this.getClass().getName(),"execute");
    this.accessor.applyNewValue();
  }

  @Override
  public void undo() {
    this.accessor.applyOldValue();
  }
}
