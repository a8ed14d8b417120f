/*
 * Supplies a fixed message key, with the method as the only parameter, and adds the method to the
 * superclass's equality and hash.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text while user authentication is in progress.
 */
public class PerformingUserAuthMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_PerformingUserAuth";

    @NotNull private final String method;

    public PerformingUserAuthMsg(@NotNull final String method) {
        this.method = method;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // A new array is built on each call, so changing it leaves this message unaffected.
        return new Object[]{method};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PerformingUserAuthMsg that = (PerformingUserAuthMsg) o;

        // method must be non-null; equals and hashCode both dereference it without a check.
        return method.equals(that.method);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + method.hashCode();
        return result;
    }
}
