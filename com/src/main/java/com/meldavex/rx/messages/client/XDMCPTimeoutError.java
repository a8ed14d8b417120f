/*
 * Error for an XDMCP timeout with no parameters; its text comes from the resource key alone, and
 * all instances are equal.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error when an XDMCP times out.
 */
public class XDMCPTimeoutError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_XDMCPTimeout";

    protected String getResourceKey() {
        return KEY;
    }

}
