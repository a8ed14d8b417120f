/*
 * Supplies a fixed resource key, with the key pair type as the only parameter, through the
 * superclass's two overrides, and adds that type to the superclass's equality.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Describes the type of a certificate key pair.
 */
public class CertificateKeyPairTypeMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_CertificateKeyPairType";

    @NotNull private final String type;

    public CertificateKeyPairTypeMsg(@NotNull final String type) {
        this.type = type;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // A new array is built on each call, so a caller that changes it leaves this message
        // untouched.
        return new Object[]{type};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final CertificateKeyPairTypeMsg that = (CertificateKeyPairTypeMsg) o;

        // type is dereferenced without a null check, so it must be non-null as annotated.
        return type.equals(that.type);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }
}
