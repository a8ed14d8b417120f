/*
 * Message without parameters; its only behavior is returning the fixed key MSG_LoadingSettings
 * from getResourceKey.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class LoadingSettingsMsg extends RXMsg {

    @NotNull
    private static final String KEY = "MSG_LoadingSettings";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
