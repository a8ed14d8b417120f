/*
 * Reports a node or domain process that failed to launch, passing the key ERROR_NodeProcessLaunch
 * and the optional details text as the single parameter.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node or domain process could not be launched.
 */
public class NodeProcessLaunchError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_NodeProcessLaunch";

    /**
     * May be null, so the parameter array can hold a null entry.
     */
    @Nullable private final String details;

    public NodeProcessLaunchError(@Nullable final String details) {
        this.details = details;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{details};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final NodeProcessLaunchError that = (NodeProcessLaunchError) o;

        // Objects.equals treats two null details as equal.
        return Objects.equals(details, that.details);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Objects.hashCode maps null to 0, so with a base hash of 2 and no details the result is
        // 62.
        result = 31 * result + Objects.hashCode(details);
        return result;
    }
}
