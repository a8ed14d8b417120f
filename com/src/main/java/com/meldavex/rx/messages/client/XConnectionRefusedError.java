/*
 * Error for a refused X connection, formatted from the display name and the reason, with equality
 * and hashing over both fields.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error when an X connection is refused.
 */
public class XConnectionRefusedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_XConnectionRefused";

    @NotNull
    private final String display;
    @NotNull
    private final String reason;

    /**
     * Constructor.
     * @param display The display name.
     * @param reason The reason.
     */
    public XConnectionRefusedError(@NotNull String display, @NotNull String reason) {
        this.display = display;
        this.reason = reason;
    }

    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The display fills placeholder 0 and the reason fills placeholder 1, in the order the
        // message resource expects. A new array on each call keeps the in-place replacement in
        // RXMsg.getMessage from touching shared state.
        return new Object[] { display, reason };
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        XConnectionRefusedError that = (XConnectionRefusedError) obj;

        // Both fields are declared not null, so they are compared directly, and both must match
        // for equality.
        return display.equals(that.display) &&
            reason.equals(that.reason);
    }

    @Override
    public int hashCode() {
        // Starts from the class hash and combines display and then reason with the multiplier 31,
        // so equal errors always hash equally.
        int result = super.hashCode();
        result = 31 * result + display.hashCode();
        result = 31 * result + reason.hashCode();
        return result;
    }
}
