package com.meldavex.rx.bind.task;

/**
 * There are five states in a <code>Task</code>'s lifecycle:
 *   <code>{@link #READY}</code>
 *   <code>{@link #RUNNING}</code>
 *   <code>{@link #SUCCEEDED}</code>
 *   <code>{@link #CANCELED}</code>
 *   <code>{@link #FAILED}</code>
 */
public enum TaskState {
    READY, RUNNING, SUCCEEDED, CANCELED, FAILED;

    public boolean isDone() {
        // Only READY and RUNNING report not done. A task in any other state has finished.
        return this == SUCCEEDED || this == CANCELED || this == FAILED;
    }
}
