/*
 * Prompt message with no parameters; it adds no fields and only returns one constant resource key.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Prompt text for a user name.
 */
public class UserNamePrompt extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_UserNamePrompt";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
