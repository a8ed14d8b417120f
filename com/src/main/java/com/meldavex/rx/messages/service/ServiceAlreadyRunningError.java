/*
 * Error with no fields for a service that is already running; only the key
 * ERROR_ServiceAlreadyRunning is supplied here.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The service is already running.
 */
public class ServiceAlreadyRunningError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ServiceAlreadyRunning";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
