package com.brirolor.areasdk.queue;

import java.util.LinkedList;

/**
 * Tasks waiting their turn; a request holding a non-empty queue keeps its result back.
 */
public class ObservableQueue<T> {
    private final LinkedList<T> items = new LinkedList<>();

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }
}
