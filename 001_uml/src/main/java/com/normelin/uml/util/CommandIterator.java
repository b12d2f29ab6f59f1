/*
 * Depth-first iterator over GEF commands: a compound command's children are its contained
 * commands, and every other command is a leaf.
 */
package com.normelin.uml.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

public class CommandIterator extends TreeIterator<Command> {

  public CommandIterator(Command root) {
    super(root);
  }

  @Override
  public Iterator<Command> children(Command command) {
    if (command instanceof CompoundCommand) {
      return ((CompoundCommand) command).getCommands().iterator();
    }
    List<Command> empty = Collections.emptyList();
    return empty.iterator();
  }
}
