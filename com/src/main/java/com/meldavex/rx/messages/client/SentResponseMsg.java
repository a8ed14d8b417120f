/*
 * Supplies a fixed message key, with the response text as the only parameter, and adds the
 * response to the superclass's equality and hash.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text when a response was sent to the host.
 */
public class SentResponseMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_SentResponse";

    @NotNull private final String response;

    public SentResponseMsg(@NotNull final String response) {
        this.response = response;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{response};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps equality symmetric; an instance of a subclass never
        // matches.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SentResponseMsg that = (SentResponseMsg) o;

        // response must be non-null; this call and hashCode dereference it directly.
        return response.equals(that.response);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + response.hashCode();
        return result;
    }
}
