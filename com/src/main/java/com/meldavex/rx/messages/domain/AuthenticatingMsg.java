/*
 * Message without parameters; its only behavior is returning the fixed key MSG_Authenticating from
 * getResourceKey.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class AuthenticatingMsg extends RXMsg {

    @NotNull
    private static final String KEY = "MSG_Authenticating";

    @Override
    protected String getResourceKey() {
        return KEY;
    }

}
