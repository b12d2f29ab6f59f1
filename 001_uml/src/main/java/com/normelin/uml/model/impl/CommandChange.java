package com.normelin.uml.model.impl;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.ILanguageElementHandle;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Refactoring {@link Change} implementation that appends GEF {@link Command}
 * instances to relevant UML diagram resources.
 * 
 * @see Command
 */
public abstract class CommandChange<H extends ILanguageElementHandle> extends BaseChange {

  private static final Logger LOG = FeatureActivator.logger(CommandChange.class);
  
  protected final H handle;

  /**
   * @param handle
   *          handle on corresponding language element.
   */
  public CommandChange(H handle) {
    this.handle = handle;
  }

  /**
   * One compound command per diagram. Because this is a HashMap, the order across diagrams is not
   * fixed.
   */
  private final Map<DiagramHandle, CompoundCommand> handleToCommands = new HashMap<DiagramHandle, CompoundCommand>();

  /**
   * Register a forward command affecting a given diagram.
   * 
   * @param handle
   *          handle on diagram affected
   * @param command
   *          forward command to append
   */
  protected void addCommand(DiagramHandle handle, Command command) {
    // Commands for the same diagram are appended in call order and run together as one compound
    // command.
    CompoundCommand compoundCommand = handleToCommands.get(handle);
    if (compoundCommand == null) {
      compoundCommand = new CompoundCommand();
      handleToCommands.put(handle, compoundCommand);
    }
    compoundCommand.add(command);
  }

  protected void executeCommands() {
    for (Map.Entry<DiagramHandle, CompoundCommand> entry : handleToCommands
        .entrySet()) {
      entry.getKey().execute(entry.getValue());
    }
  }

  protected void undoCommands() {
    for (Map.Entry<DiagramHandle, CompoundCommand> entry : handleToCommands
        .entrySet()) {
      // Only the diagram handle is told to undo, and the compound command is not passed.
      entry.getKey().undo();
    }
  }

  /**
   * {@link Change} implementation that undoes a previous change, undoing all
   * commands applied to various diagrams.
   */
  protected class CommandUndoChange extends CommandChange<H> {

    public CommandUndoChange() {
      super(CommandChange.this.handle);
    }

    @Override
    public Change perform() {
      CommandChange.this.undoCommands();
      // No redo change is offered.
      return null; // nothing more to undo.
    }
  }

  /**
   * When set to false, perform leaves the diagrams unsaved.
   */
  private boolean saveDiagrams = true;

  public void setSaveDiagrams(boolean saveDiagrams) {
    this.saveDiagrams = saveDiagrams;
  }

  @Override
  public String getName() {
    return handle.identifier().qualifiedName();
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm) {
    // nothing to do.
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm)
      throws OperationCanceledException {
    return new RefactoringStatus();
  }

  @Override
  public Object getModifiedElement() {
    return null;
  }

  /**
   * The order is: notify the listener of the path, run the subclass's perform, refresh the
   * language element, then save. Final, so subclasses supply only perform().
   */
  @Override
  final public Change perform(IProgressMonitor pm) {
    
    LOG.entering(this.getClass().getName(),"perform()", this.getName());
    // The listener learns of the refactored path before any command runs.
    FeatureActivator.instance().resourceChangeListener().refactored(handle.identifier().path());
    Change undo = perform();
    
    // refresh the language element handle
    refreshJavaElementHandle();
    
    if (saveDiagrams) {
      diagramManager.saveDiagrams(pm);
    }
    
    LOG.exiting(this.getClass().getName(),"perform()");
    
    return undo;
  }

  public abstract Change perform();

  protected void refreshJavaElementHandle() {
    // A null handle is skipped here.
    if (this.handle != null) {
      this.handle.refreshLanguageElement();
    }
  }
  

}
