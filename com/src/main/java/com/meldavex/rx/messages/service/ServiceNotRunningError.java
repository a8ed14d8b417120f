/*
 * Error without fields for a service that is not running; it contributes only the key
 * ERROR_ServiceNotRunning.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The service is not running.
 */
public class ServiceNotRunningError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ServiceNotRunning";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
