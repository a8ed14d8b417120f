/*
 * An RXMsg with no state; getResourceKey always returns its single constant key.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

public class DomainIsRespondingMsg extends RXMsg {
    private static final String KEY = "MSG_DomainIsResponding";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
