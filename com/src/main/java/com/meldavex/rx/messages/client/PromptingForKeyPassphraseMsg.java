/*
 * Supplies a fixed message key, with the label as the only parameter, and adds that label to the
 * superclass's equality and hash.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text while the user is asked for a key passphrase.
 */
public class PromptingForKeyPassphraseMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_PromptingForKeyPassphrase";

    @NotNull private final String label;

    public PromptingForKeyPassphraseMsg(@NotNull final String label) {
        this.label = label;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The label is the sole element of a freshly built array, so callers can change the array
        // without affecting this message.
        return new Object[]{label};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PromptingForKeyPassphraseMsg that = (PromptingForKeyPassphraseMsg) o;

        // label must be non-null, because it is dereferenced here and in hashCode without a check.
        return label.equals(that.label);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + label.hashCode();
        return result;
    }
}
