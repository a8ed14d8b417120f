/*
 * Prompt message without parameters; it only returns its fixed resource key, which every instance
 * shares.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Prompt text for a password.
 */
public class PasswordPrompt extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_PasswordPrompt";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
