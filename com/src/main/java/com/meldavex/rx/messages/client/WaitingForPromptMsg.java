/*
 * Holds the prompt text being waited for and exposes it as the only parameter of a progress
 * message under a fixed resource key, with equality and hashing over the base state and the
 * prompt.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text while waiting for a host prompt.
 */
public class WaitingForPromptMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_WaitingForPrompt";

    @NotNull private final String prompt;

    public WaitingForPromptMsg(@NotNull final String prompt) {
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
        if (!super.equals(o)) return false;

        final WaitingForPromptMsg that = (WaitingForPromptMsg) o;

        return prompt.equals(that.prompt);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the prompt into the base hash with the usual multiplier 31, so equal messages
        // always hash equally.
        result = 31 * result + prompt.hashCode();
        return result;
    }
}
