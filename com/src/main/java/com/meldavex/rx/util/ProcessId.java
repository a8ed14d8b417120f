/*
 * Reads the pid from ProcessHandle and narrows the long to int, dropping its upper bits.
 */
package com.meldavex.rx.util;

/**
 * The operating system's id of this process.
 */
public final class ProcessId {

    private ProcessId() {}

    public static int get() {
        return (int) ProcessHandle.current().pid();
    }
}
