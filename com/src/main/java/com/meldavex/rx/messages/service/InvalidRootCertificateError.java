/*
 * Defines only a fixed key and no fields, so all other behaviour, including equality and hashing,
 * is inherited from RXError.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The root certificate is not valid.
 */
public class InvalidRootCertificateError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_InvalidRootCertificate";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
