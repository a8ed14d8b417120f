package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Informative message indicating host authentication is in progress.
 */
@SuppressWarnings("unused")
public class PerformingHostAuthMsg extends RXMsg {
    /**
     * Parameterless progress text; instances compare equal through the class-based equality in
     * RXMsg.
     */
    @NotNull
    private static final String KEY = "MSG_PerformingHostAuth";

    protected String getResourceKey() {
        return KEY;
    }

}
