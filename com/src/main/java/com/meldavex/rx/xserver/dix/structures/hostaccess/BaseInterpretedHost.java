/*
 * Base for hosts identified by a text value rather than by raw address bytes; equality and hashing
 * add that text to the raw data and family already checked by the base class.
 */
package com.meldavex.rx.xserver.dix.structures.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;

import org.jetbrains.annotations.NotNull;

public abstract class BaseInterpretedHost extends BaseHost {
    @NotNull
    private static final byte[] NO_ADDRESS_BYTES = new byte[0];

    @NotNull
    protected final String value;

    public BaseInterpretedHost(@NotNull RawHOST raw, @NotNull String value) {
        super(raw);
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BaseInterpretedHost that = (BaseInterpretedHost) o;

        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }

    /**
     * Interpreted hosts expose no address bytes, so callers get one shared empty array instead of
     * the raw address.
     */
    @Override
    @NotNull
    public byte[] getAddressBytes() {
        return NO_ADDRESS_BYTES;
    }
}
