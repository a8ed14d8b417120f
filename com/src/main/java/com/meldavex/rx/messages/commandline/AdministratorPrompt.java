/*
 * A stateless RXMsg whose single override returns the same constant key on every call.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class AdministratorPrompt extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_AdministratorPrompt";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
