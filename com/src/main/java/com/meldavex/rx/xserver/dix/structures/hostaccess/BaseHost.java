/*
 * Base for host-access entries: wraps a RawHOST, turns its raw family code into a
 * ProtocolFamilyEnum once at construction, and supplies the equality, hashing and accessors that
 * subclasses build their isMatching checks on.
 */
package com.meldavex.rx.xserver.dix.structures.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;

import org.jetbrains.annotations.NotNull;

public abstract class BaseHost implements IHost {
    @NotNull
    protected final RawHOST raw;

    @NotNull
    protected final ProtocolFamilyEnum family;

    /**
     * Throws IllegalArgumentException for any raw family code that the factory maps to null, so
     * every constructed host has a non-null family even though IHost marks getFamily as nullable.
     */
    public BaseHost(@NotNull RawHOST raw) {
        ProtocolFamilyEnum family = ProtocolFamilyEnum.factory(raw.family);
        if (family == null) {
            throw new IllegalArgumentException("The RawHOST.family value should previously have been edited, but it was invalid");
        }

        this.raw = raw;
        this.family = family;
    }

    @Override
    @NotNull
    public final ProtocolFamilyEnum getFamily() {
        return family;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass keeps hosts of different subclasses unequal even when their raw data
        // matches.
        if (o == null || getClass() != o.getClass()) return false;

        BaseHost baseHost = (BaseHost) o;

        return (family == baseHost.family) && (raw.equals(baseHost.raw));
    }

    @Override
    public int hashCode() {
        int result = raw.hashCode();
        result = 31 * result + family.hashCode();
        return result;
    }

    @Override
    public byte[] getAddressBytes() {
        return raw.address;
    }

    @Override
    @NotNull
    public final RawHOST getHOST() {
        return raw;
    }
}
