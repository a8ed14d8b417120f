/*
 * Supplies a fixed message key, with two parameters, the method and then the identity, and adds
 * both to the superclass's equality and hash.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text when user authentication failed.
 */
public class UserAuthFailedMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_UserAuthFailed";

    @NotNull private final String method;
    @NotNull private final String identity;

    public UserAuthFailedMsg(@NotNull final String method, @NotNull final String identity) {
        this.method = method;
        this.identity = identity;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The order fixes the positions: method is element 0 and identity is element 1.
        return new Object[]{method, identity};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final UserAuthFailedMsg that = (UserAuthFailedMsg) o;

        // Both fields must be non-null and equal; the method is compared first, so a mismatch
        // there skips the identity check.
        return method.equals(that.method) && identity.equals(that.identity);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + method.hashCode();
        result = 31 * result + identity.hashCode();
        // Each field is folded in by multiplying by 31. With a superclass hash of 1, a method hash
        // of 2 and an identity hash of 3, the result is 31*(31*1+2)+3 = 1026.
        return result;
    }
}
