/*
 * Walks a tree of messages from one root message, taking as each message's children the messages
 * sent out from the execution it targets.
 */
package com.normelin.uml.seq.model;

import com.normelin.uml.util.TreeIterator;

import java.util.Iterator;

public class MessageTreeIterator extends TreeIterator<Message>{
    public MessageTreeIterator(Message message){
        super(message);
    }

    @Override
    public Iterator<Message> children(Message connection){
        // The target end's execution is where the called behaviour runs, so its outgoing messages
        // are treated as nested calls.
        Execution targetNode = connection.getTargetEnd().getElement();
        return targetNode.getSourceConnections().iterator();
    }
}
