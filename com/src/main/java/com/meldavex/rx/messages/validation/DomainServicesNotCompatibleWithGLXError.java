package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * This error indicates domain services are selected and GLX is enabled for an X server definition.
 *
 */
@SuppressWarnings({"ClassNameSameAsAncestorName"})
public class DomainServicesNotCompatibleWithGLXError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_DomainServicesNotCompatibleWithGLXError";

    // With no parameters or equals override, equality and message arguments come entirely from
    // RXError.
    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
