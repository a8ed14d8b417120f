/*
 * An RXError without fields or constructor of its own; getResourceKey supplies the same constant
 * key for each instance.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class SocksProxyNoCommonAuthMethodError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SocksProxyNoCommonAuthMethod";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
