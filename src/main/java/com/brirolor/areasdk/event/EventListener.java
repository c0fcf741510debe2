package com.brirolor.areasdk.event;

/**
 * Receives every message the machine sends while registered with MessageDispatcher.
 */
public interface EventListener {

    void onEvent(Message2 message);
}
