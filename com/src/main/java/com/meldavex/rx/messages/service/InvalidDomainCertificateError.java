/*
 * Carries only its fixed key; with no fields, parameters, equality and hashing are whatever
 * RXError provides.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The domain certificate is not valid.
 */
public class InvalidDomainCertificateError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_InvalidDomainCertificate";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
