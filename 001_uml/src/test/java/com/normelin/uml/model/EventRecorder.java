package com.normelin.uml.model;

import com.normelin.uml.model.event.EventListener;
import com.normelin.uml.model.event.ModelEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Test listener keeping the events it receives as "TYPE attribute" strings.
 */
public class EventRecorder implements EventListener {

    public final List<String> events = new ArrayList<>();

    public void eventFired(ModelEvent event) {
        events.add(event.getType() + " " + event.attribute());
    }
}
