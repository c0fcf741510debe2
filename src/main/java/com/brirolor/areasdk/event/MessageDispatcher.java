package com.brirolor.areasdk.event;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each received message to every registered listener, on the receiving thread.
 */
public class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";
    private static final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    public static void register(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public static void dispatch(Message2 message) {
        for (EventListener listener : listeners) {
            try {
                listener.onEvent(message);
            } catch (RuntimeException e) {
                // A packet too short for its parser must not stop the other listeners.
                Log.e(TAG, "dispatch: type " + message.type, e);
            }
        }
    }
}
