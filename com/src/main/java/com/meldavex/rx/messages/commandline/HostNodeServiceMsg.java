/*
 * Parameterless message whose only behaviour is returning its fixed resource key; it adds no
 * fields or parameters.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Names the host node service.
 */
public class HostNodeServiceMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_HostNodeService";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
