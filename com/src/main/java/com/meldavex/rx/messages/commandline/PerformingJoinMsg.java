/*
 * Parameterless progress message; its single override returns one constant resource key, and it
 * adds no state.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text while joining a domain.
 */
public class PerformingJoinMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_PerformingJoin";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
