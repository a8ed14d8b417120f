package com.meldavex.rx.xserver.managers;

/**
 * Deserialization priority of a Runnable added to the DeserializationTaskManager
 */
public enum DeserializationPriority {
    /**
     * Low level dependencies, run first
     */
    LOW_DEPENDENCY,
    /**
     * Dependent on 1 or more LOW_DEPENDENCY objects, run after them
     */
    HIGH_DEPENDENCY
}
