/*
 * Message without parameters; its only behavior is returning the fixed key MSG_StartingDomain from
 * getResourceKey.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class StartingDomainMsg extends RXMsg {

    @NotNull
    private static final String KEY = "MSG_StartingDomain";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
