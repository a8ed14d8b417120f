/*
 * Error for an invalid prompt that stores the prompt, an index and a reason, although only the
 * prompt reaches the formatted text.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error when a prompt is invalid.
 */
public class InvalidPromptError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_InvalidPrompt";

    @NotNull
    private final String prompt;
    private final int index;
    @NotNull
    private final String reason;

    public InvalidPromptError(@NotNull String prompt, int index, @NotNull String reason) {
        this.prompt = prompt;
        this.index = index;
        this.reason = reason;
    }

    @Override
    protected Object[] getParameters() {
        // Only the prompt fills placeholder 0. The index and reason never appear in the message
        // text, but they still take part in equals and hashCode.
        return new Object[] { prompt };
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        InvalidPromptError that = (InvalidPromptError) obj;

        // Errors are equal only when prompt, index and reason all match. So the same prompt
        // rejected for two different reasons gives two distinct errors, even though their texts
        // are identical.
        return index == that.index &&
            prompt.equals(that.prompt) &&
            reason.equals(that.reason);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + prompt.hashCode();
        // The int index is folded in directly as its own hash value.
        result = 31 * result + index;
        result = 31 * result + reason.hashCode();
        return result;
    }
}
