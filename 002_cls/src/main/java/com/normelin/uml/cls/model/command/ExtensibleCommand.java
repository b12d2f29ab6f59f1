/*
 * Compound GEF command whose subclasses add their sub-commands while it executes. execute first
 * runs executeImpl, then the compound's own execute over the commands collected so far, then each
 * command queued with addFinal, which is executed and then appended. Undo reverses the
 * sub-commands before calling undoImpl. Redo calls redoImpl before redoing the sub-commands.
 */
package com.normelin.uml.cls.model.command;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.swt.custom.BusyIndicator;

/**
 * A compound command that can add sub-commands in its <code>executeImpl</code> method and has a method to add final extensions to the command.
 *
 */
public abstract class ExtensibleCommand extends CompoundCommand
{
  private static final Logger LOG = FeatureActivator.logger( ExtensibleCommand.class );

  public ExtensibleCommand( String label )
  {
    super( label );
  }

  @Override
  public boolean canExecute()
  {
    // A null entry or any sub-command that cannot execute blocks the whole command; an empty list
    // counts as executable.
    for ( int i = 0; i < getCommands().size(); i++ )
    {
      Command cmd = (Command)getCommands().get( i );
      if ( cmd == null )
        return false;

      if ( cmd.canExecute() == false )
        return false;
    }

    return true;
  }

  @Override
  public boolean canUndo()
  {
    // Same rule as canExecute, applied to undo: a null entry or any sub-command that cannot undo
    // blocks it.
    for ( int i = 0; i < getCommands().size(); i++ )
    {
      Command cmd = (Command)getCommands().get( i );
      if ( cmd == null )
        return false;

      if ( cmd.canUndo() == false )
        return false;
    }

    return true;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.gef.commands.CompoundCommand#execute()
   */
  @Override
  public final void execute()
  {
    LOG.entering( getClass().getName(), "execute" );
    // showWhile runs the block on the calling thread while a busy cursor is shown.
    BusyIndicator.showWhile( null, new Runnable()
    {
        public void run()
        {
            try
            {
                executeImpl();
            }
            catch ( UMLException e )
            {
                // UMLException passes through unchanged and any other throwable is wrapped in one,
                // so callers see a single exception type. Because run cannot declare checked
                // exceptions, UMLException is necessarily unchecked.
                throw e;
            }
            catch ( Throwable t )
            {
                throw new UMLException( t );
            }
            // Runs after executeImpl so that the sub-commands it just added are executed here.
            ExtensibleCommand.super.execute();

            // Run commands added via addFinal method
            for ( Command command : finalCommands )
            {
                command.execute();
                add( command );
            }
        }
    } );
  }

  protected abstract void executeImpl() throws UMLException;

  @Override
  public void undo()
  {
    // Sub-commands are undone first, in reverse order, and only then does undoImpl undo the
    // subclass's own work.
    super.undo();
    undoImpl();
  }

  protected abstract void undoImpl() throws UMLException;

  @Override
  public void redo()
  {
    // redoImpl runs before the sub-commands are redone, matching the order used in execute.
    redoImpl();
    super.redo();
  }

  protected void redoImpl() throws UMLException
  {
    // The sub-commands executeImpl adds again are dropped: super.redo() redoes the first ones.
    int size = getCommands().size();
    executeImpl();
    // For example, with 2 commands before the call and 2 more added by executeImpl, size is 2 and
    // entries 2 and 3 are cleared, leaving the original 2 for super.redo.
    getCommands().subList( size, getCommands().size() ).clear();
  }

  /**
   * Commands queued by addFinal. They run at the end of execute and then move into the compound's
   * own command list.
   */
  private List<Command> finalCommands = new ArrayList<Command>();

  /**
   * Add after executing <code>super.execute()</code> method.
   * @param command
   */
  public void addFinal( Command command )
  {
    finalCommands.add( command );
  }

  @Override
  public Command unwrap()
  {
    // Returning this keeps the compound even when it holds a single sub-command, so undoImpl and
    // redoImpl are not bypassed by the child being used in its place.
    return this;
  }
}
