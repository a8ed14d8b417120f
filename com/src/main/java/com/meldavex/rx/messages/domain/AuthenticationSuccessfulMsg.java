/*
 * Message without parameters; its only behavior is returning the fixed key
 * MSG_AuthenticationSuccessful from getResourceKey.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class AuthenticationSuccessfulMsg extends RXMsg {

    @NotNull
    private static final String KEY = "MSG_AuthenticationSuccessful";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
