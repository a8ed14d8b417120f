/*
 * Message without parameters; its only behavior is returning the fixed key MSG_StartingNode from
 * getResourceKey.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class StartingNodeMsg extends RXMsg {

    @NotNull
    private static final String KEY = "MSG_StartingNode";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
