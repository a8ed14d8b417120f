/*
 * Supplies a fixed error key, with the prompt text as the only parameter, and adds the prompt to
 * the superclass's equality and hash.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The host did not send the expected prompt in time.
 */
public class HostPromptTimeoutError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_HostPromptTimeout";

    @NotNull private final String prompt;

    public HostPromptTimeoutError(@NotNull final String prompt) {
        this.prompt = prompt;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{prompt};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Requiring the exact class keeps equality symmetric, because a subclass instance is never
        // equal to one of this class.
        if (!super.equals(o)) return false;

        final HostPromptTimeoutError that = (HostPromptTimeoutError) o;

        // prompt must be non-null, since it is dereferenced here and in hashCode.
        return prompt.equals(that.prompt);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + prompt.hashCode();
        return result;
    }
}
