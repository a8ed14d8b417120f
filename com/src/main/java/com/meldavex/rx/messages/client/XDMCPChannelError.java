/*
 * Error for an XDMCP channel failure with no parameters; its text comes from the resource key
 * alone, and all instances are equal.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error on an XDMCP channel.
 */
public class XDMCPChannelError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_XDMCPChannel";

    protected String getResourceKey() {
        return KEY;
    }

}
