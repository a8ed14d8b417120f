/*
 * Progress message with no fields or parameters, overriding only the resource key lookup with a
 * constant.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text while leaving a domain.
 */
public class PerformingLeaveMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_PerformingLeave";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
