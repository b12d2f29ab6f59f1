/*
 * Checks that an ExtensibleCommand whose executeImpl adds a counting sub-command ends with count
 * at 1 and a single recorded sub-command after execute, undo and redo.
 */
package com.normelin.uml.cls.model.command;

import static org.junit.Assert.assertEquals;

import org.eclipse.gef.commands.Command;
import org.junit.Test;

public class ExtensibleCommandTest {

    private int count;

    @Test
    public void redoRunsTheSubCommandsOnce() {
        ExtensibleCommand command = new ExtensibleCommand("count") {
            @Override
            protected void executeImpl() {
                add(new Command() {
                    public void execute() {
                        count++;
                    }

                    public void undo() {
                        count--;
                    }
                });
            }

            @Override
            protected void undoImpl() {
            }
        };
        command.execute();
        command.undo();
        command.redo();
        // A second count++ on redo, or a second recorded sub-command, would fail these two checks.
        assertEquals(1, count);
        assertEquals(1, command.getCommands().size());
    }
}
