/*
 * Checks that SetValueCommand applies an accessor's new value to its element and that undo
 * restores the value held before execute, using a node's self-connection corner.
 */
package com.normelin.uml.model.command;

import static org.junit.Assert.assertSame;

import com.normelin.uml.cls.model.accessor.SelfConnectionCornerAccessor;
import com.normelin.uml.model.diagram.Node;

import org.junit.Test;

public class SetValueCommandTest {

    @Test
    public void executeAppliesTheNewValueAndUndoRestoresTheOldOne() {
        Node node = new Node();
        // The corner is set first so undo has a known old value, TOP_LEFT, to bring back.
        node.setSelfConnectionCorner(Node.Corner.TOP_LEFT);
        SelfConnectionCornerAccessor accessor = new SelfConnectionCornerAccessor();
        accessor.setElement(node);
        accessor.setNewValue(Node.Corner.BOTTOM_LEFT);
        SetValueCommand command = new SetValueCommand("Corner", accessor);
        command.execute();
        assertSame(Node.Corner.BOTTOM_LEFT, node.selfConnectionCorner());
        command.undo();
        assertSame(Node.Corner.TOP_LEFT, node.selfConnectionCorner());
    }
}
