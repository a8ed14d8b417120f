/*
 * Error without fields for failed communication with the service, supplying nothing but the key
 * ERROR_ServiceCommunication to its base class.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Communication with the service failed.
 */
public class ServiceCommunicationError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ServiceCommunication";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
