/*
 * Parameterless message that holds no state and only supplies a constant resource key for every
 * instance.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * The service process was restarted.
 */
public class ServiceProcessRestartedMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_ServiceProcessRestarted";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
