/*
 * Message that recovery mode was already on for a named domain; the domain is its sole message
 * parameter and the field compared in equals and hashCode.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Recovery mode was already enabled for the domain.
 */
public class RecoveryModeAlreadyEnabledMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_RecoveryModeAlreadyEnabled";

    /**
     * Must not be null; it is stored unchecked and dereferenced when comparing or hashing.
     */
    @NotNull private final String domain;

    public RecoveryModeAlreadyEnabledMsg(@NotNull final String domain) {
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
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RecoveryModeAlreadyEnabledMsg that = (RecoveryModeAlreadyEnabledMsg) o;

        return domain.equals(that.domain);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: an inherited hash of 1 and domain "a" (hash 97) yield 31 + 97 = 128.
        result = 31 * result + domain.hashCode();
        return result;
    }
}
