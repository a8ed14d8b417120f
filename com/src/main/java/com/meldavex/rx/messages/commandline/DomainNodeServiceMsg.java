/*
 * An RXMsg holding one domain string, returned as the only entry of getParameters beside the fixed
 * key from getResourceKey; equals and hashCode extend the base class's versions with that domain.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class DomainNodeServiceMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_DomainNodeService";

    @NotNull
    private final String domain;

    /**
     * The domain must be non-null, since equals and hashCode call methods on it.
     */
    public DomainNodeServiceMsg(@NotNull final String domain) {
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

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final DomainNodeServiceMsg that = (DomainNodeServiceMsg) o;

        return domain.equals(that.domain);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With base hash s the result is 31*s + domain.hashCode(); for example s = 1 and a domain
        // hashing to 5 gives 36.
        result = 31 * result + domain.hashCode();
        return result;
    }
}
