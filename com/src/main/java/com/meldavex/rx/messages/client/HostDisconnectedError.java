/*
 * Error for a disconnected host with no parameters; its text comes from the resource key alone,
 * and all instances are equal.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error when a host is disconnected.
 */
public class HostDisconnectedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_HostDisconnected";

    protected String getResourceKey() {
        return KEY;
    }

}
