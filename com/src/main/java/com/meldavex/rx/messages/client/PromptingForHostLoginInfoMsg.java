package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Informative message indicating that the user is being prompted for host login information.
 */
@SuppressWarnings("unused")
public class PromptingForHostLoginInfoMsg extends RXMsg {
    /**
     * Parameterless progress text; every instance renders identically and compares equal through
     * RXMsg.
     */
    @NotNull
    private static final String KEY = "MSG_PromptingForHostLoginInfo";

    protected String getResourceKey() {
        return KEY;
    }

}
