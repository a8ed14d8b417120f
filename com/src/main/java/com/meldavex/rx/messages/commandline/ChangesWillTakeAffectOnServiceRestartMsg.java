/*
 * An RXMsg with no fields of its own; getResourceKey hands back its one constant key each time it
 * is called.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class ChangesWillTakeAffectOnServiceRestartMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_ChangesWillTakeAffectOnServiceRestart";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
