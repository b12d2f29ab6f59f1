/*
 * Tests that a command change records commands against a diagram handle, executes them when
 * performed, and returns an undo change whose perform undoes them.
 */
package com.normelin.uml.model.impl;

import static org.junit.Assert.assertEquals;

import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.TestDiagramHandle;

import org.eclipse.gef.commands.Command;
import org.eclipse.ltk.core.refactoring.Change;
import org.junit.Test;

public class CommandChangeTest {

    /**
     * Raised by the command's execute and lowered by its undo, so 1 means executed and 0 means
     * undone.
     */
    private int executed;

    @Test
    public void undoChangeUndoesTheCommandsOfTheChange() {
        final TestDiagramHandle diagram = new TestDiagramHandle();
        CommandChange<ILanguageElementHandle> change = new CommandChange<ILanguageElementHandle>(null) {
            @Override
            public Change perform() {
                addCommand(diagram, new Command() {
                    public void execute() {
                        executed++;
                    }

                    public void undo() {
                        executed--;
                    }
                });
                // The command is only recorded by addCommand; it runs here.
                executeCommands();
                return new CommandUndoChange();
            }
        };
        // The change returned by perform is itself a command change; performing it undoes the
        // command.
        CommandChange<?> undo = (CommandChange<?>) change.perform();
        assertEquals(1, executed);
        undo.perform();
        assertEquals(0, executed);
    }
}
