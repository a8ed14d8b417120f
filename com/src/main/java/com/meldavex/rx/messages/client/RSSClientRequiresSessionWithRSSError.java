package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error when trying to create an RSS client over a non-RSS session.
 */
public class RSSClientRequiresSessionWithRSSError extends RXError {
    /**
     * No parameters, so every instance renders the same text and compares equal.
     */
    @NotNull
    private static final String KEY = "ERROR_RSSClientRequiresSessionWithRSS";

    protected String getResourceKey() {
        return KEY;
    }

}
