package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

/**
 * Error to indicate that remote session services are not allowed.
 *
 */
@SuppressWarnings({"ClassNameSameAsAncestorName"})
public class RemoteSessionServicesNotAllowedError extends RXError {

    private static final String KEY = "ERROR_RemoteSessionServicesNotAllowed";

    // Parameters and equality come unchanged from RXError; only the key differs.
    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
