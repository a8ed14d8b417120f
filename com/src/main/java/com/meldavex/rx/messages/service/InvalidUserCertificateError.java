/*
 * Has no fields; only the key is supplied, so equality, hashing and parameters all fall back to
 * RXError.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The user certificate is not valid.
 */
public class InvalidUserCertificateError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_InvalidUserCertificate";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
