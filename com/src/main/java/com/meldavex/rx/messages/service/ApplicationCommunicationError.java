/*
 * No fields: the class contributes just its fixed key, with parameters, equality and hashing left
 * to RXError.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Communication with an application failed.
 */
public class ApplicationCommunicationError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ApplicationCommunication";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
