/*
 * Describes a failed SSH channel open by the channel type and an optional description, both passed
 * as parameters under a fixed error key. Equality and hashing cover the base state, the type and
 * the description.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An SSH channel could not be opened.
 */
public class SSHChannelOpenFailedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHChannelOpenFailed";

    @NotNull private final String type;
    /**
     * May be null; the parameter array then carries null in its second position.
     */
    @Nullable private final String description;

    public SSHChannelOpenFailedError(@NotNull final String type, @Nullable final String description) {
        this.type = type;
        this.description = description;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{type, description};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SSHChannelOpenFailedError that = (SSHChannelOpenFailedError) o;

        // Objects.equals treats two null descriptions as equal and a null against a non-null one
        // as different.
        return type.equals(that.type) && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + type.hashCode();
        // Objects.hashCode gives 0 for a null description.
        result = 31 * result + Objects.hashCode(description);
        return result;
    }
}
