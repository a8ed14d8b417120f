/*
 * Prompt message about recovery mode for a named domain; the domain is its only message parameter
 * and its identity in equals and hashCode.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Asks whether to enable recovery mode for the domain.
 */
public class EnableRecoveryPrompt extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_EnableRecoveryPrompt";

    @NotNull private final String domain;

    public EnableRecoveryPrompt(@NotNull final String domain) {
        this.domain = domain;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{domain};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Exact class match rather than instanceof, so no subclass instance is ever equal to this
        // one.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final EnableRecoveryPrompt that = (EnableRecoveryPrompt) o;

        return domain.equals(that.domain);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Hashes only the domain on top of the inherited hash, consistent with equals.
        result = 31 * result + domain.hashCode();
        return result;
    }
}
