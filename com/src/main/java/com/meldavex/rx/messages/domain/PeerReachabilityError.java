/*
 * Error without parameters; its only behavior is returning the fixed key ERROR_PeerReachability
 * from getResourceKey.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class PeerReachabilityError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_PeerReachability";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
