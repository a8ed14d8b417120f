package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Informative message indicating the client is waiting for client connections.
 */
@SuppressWarnings("unused")
public class WaitingForClientMsg extends RXMsg {
    /**
     * Parameterless progress text; instances compare equal through the class-based equality in
     * RXMsg.
     */
    @NotNull
    private static final String KEY = "MSG_WaitingForClient";

    protected String getResourceKey() {
        return KEY;
    }

}
