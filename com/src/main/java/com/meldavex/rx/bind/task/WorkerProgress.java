package com.meldavex.rx.bind.task;

import com.meldavex.rx.messages.RXMsg;

/**
 * This interface allows a worker to add dynamic messages.
 */
public interface WorkerProgress {
    /**
     * Adds a status message.
     *
     * @param message an arbitrary status message.
     */
    void addMessage(RXMsg message);
}
