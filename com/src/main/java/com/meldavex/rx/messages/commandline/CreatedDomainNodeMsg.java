/*
 * An RXMsg that holds a node and a domain string and returns them from getParameters, node first,
 * alongside a fixed key; equality needs the same exact class, a true super.equals and equal node
 * and domain values.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class CreatedDomainNodeMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_CreatedDomainNode";

    @NotNull
    private final String node;
    @NotNull
    private final String domain;

    public CreatedDomainNodeMsg(@NotNull final String node, @NotNull final String domain) {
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

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final CreatedDomainNodeMsg that = (CreatedDomainNodeMsg) o;

        return node.equals(that.node) && domain.equals(that.domain);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + node.hashCode();
        // With base hash s this yields 31*(31*s + node.hashCode()) + domain.hashCode(), so
        // swapping node and domain generally gives a different hash.
        result = 31 * result + domain.hashCode();
        return result;
    }
}
