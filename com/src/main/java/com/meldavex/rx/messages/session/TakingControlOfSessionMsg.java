/*
 * Informational message extending RXMsg, holding no state and defined by the constant key
 * MSG_TakingControlOfSession.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class TakingControlOfSessionMsg extends RXMsg {
    @NotNull private static final String KEY = "MSG_TakingControlOfSession";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
