/*
 * Error value for a node that could not be removed from a domain; node and domain are its two
 * message parameters, in that order, and both decide equality.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The node could not be removed from the domain.
 */
public class NodeRemovalFailedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_NodeRemovalFailed";

    @NotNull private final String node;
    @NotNull private final String domain;

    public NodeRemovalFailedError(@NotNull final String node, @NotNull final String domain) {
        this.node = node;
        this.domain = domain;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{node, domain};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final NodeRemovalFailedError that = (NodeRemovalFailedError) o;

        // Fields are matched by position, so an error with node and domain swapped is not equal.
        return node.equals(that.node) && domain.equals(that.domain);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + node.hashCode();
        // Order matters: with an inherited hash of 1, node "a" and domain "b" give 4066, while the
        // swapped pair gives 4096.
        result = 31 * result + domain.hashCode();
        return result;
    }
}
