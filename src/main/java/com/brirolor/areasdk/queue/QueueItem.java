package com.brirolor.areasdk.queue;

/**
 * A task waiting in an ObservableQueue.
 */
public interface QueueItem {
}
