package com.normelin.uml.model.command;

import static org.junit.Assert.assertSame;

import com.normelin.uml.cls.model.accessor.SelfConnectionCornerAccessor;
import com.normelin.uml.model.diagram.Node;

import org.junit.Before;
import org.junit.Test;

public class SetValueCommandTest {

    static class TestNode extends Node {
    }

    private final TestNode node = new TestNode();
    private final Node.Corner before = Node.Corner.values()[0];
    private final Node.Corner after = Node.Corner.values()[1];
    private SetValueCommand command;

    @Before
    public void setUp() {
        node.setSelfConnectionCorner(before);
        SelfConnectionCornerAccessor accessor = new SelfConnectionCornerAccessor();
        accessor.setElement(node);
        accessor.setNewValue(after);
        command = new SetValueCommand("Corner", accessor);
    }

    @Test
    public void executeAppliesTheNewValue() {
        command.execute();
        assertSame(after, node.selfConnectionCorner());
    }

    @Test
    public void undoRestoresTheValueFromBeforeTheCommand() {
        command.execute();
        command.undo();
        assertSame(before, node.selfConnectionCorner());
    }
}
