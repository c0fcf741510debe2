package com.brirolor.global.eventbus;

/**
 * EventBus message of the smart-home pages: an action code and an optional payload.
 */
public class EventData<T> {

    public int eventAction;
    public T data;

    public EventData(int eventAction, T data) {
        this.eventAction = eventAction;
        this.data = data;
    }
}
