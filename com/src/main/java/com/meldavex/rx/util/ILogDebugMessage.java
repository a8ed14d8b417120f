package com.meldavex.rx.util;

/**
 * Builds debugging information to be logged.
 */
public interface ILogDebugMessage {
    /**
     * Returns the string to log.
     */
    String build();
}
