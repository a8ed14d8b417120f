package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * This error indicates XDMCP is in use with an incompatible setting.
 *
 */
@SuppressWarnings({"ClassNameSameAsAncestorName"})
public class XDMCPNotCompatibleError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_XDMCPNotCompatibleError";

    // With no fields or overrides beyond the key, equality and message arguments come from
    // RXError.
    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
