/*
 * Pairs two fixed four-byte key names, a real name and its alias, stored as raw byte arrays.
 * toString renders both through XKBKeyName.decodeName, while equals and hashCode work on the bytes
 * directly.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An XKB key alias: a real key name and its alias, four bytes each.
 */
@DataTypeProtocol
public class XKBKeyAlias implements Serializable {
    /**
     * The annotation fixes each array at four bytes. The constructor keeps the caller's arrays, so
     * later writes to them change this alias.
     */
    @BYTE_ARRAY("4") @NotNull public final byte[] name;
    @BYTE_ARRAY("4") @NotNull public final byte[] alias;

    public XKBKeyAlias(@NotNull byte[] name, @NotNull byte[] alias) {
        this.name = name;
        this.alias = alias;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "alias");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Prints as "name -> alias" with both sides decoded to text.
        return XKBKeyName.decodeName(name) + " -> " + XKBKeyName.decodeName(alias);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBKeyAlias that = (XKBKeyAlias) o;

        // Arrays.equals compares contents; == would only compare array identity.
        return Arrays.equals(name, that.name)
                && Arrays.equals(alias, that.alias);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Arrays.hashCode matches Arrays.equals, so aliases with the same bytes hash alike.
        result = 31 * result + Arrays.hashCode(name);
        result = 31 * result + Arrays.hashCode(alias);
        return result;
    }
}
