/*
 * Holds a four-byte XKB key name and converts it to and from Java strings as ISO-8859-1, one byte
 * per character. encodeName cuts or pads the bytes to LENGTH, and decodeName stops at the first
 * NUL. toString and debugString show the decoded text, while equals and hashCode work on the raw
 * bytes.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An XKB key name: four Latin-1 bytes, padded with NULs when the name is shorter.
 */
@DataTypeProtocol
public class XKBKeyName implements Serializable {
    public static final int LENGTH = 4;

    @BYTE_ARRAY("4")
    @NotNull public final byte[] name;

    public XKBKeyName(@NotNull byte[] name) {
        // Keeps the given array itself, with no length check, so a later change to that array
        // changes toString, equals and hashCode.
        this.name = name;
    }

    /**
     * @param name a key name of at most four characters; longer names are cut to four
     */
    @NotNull
    public static XKBKeyName encodeName(@NotNull String name) {
        // Arrays.copyOf cuts longer encodings to four bytes and fills shorter ones with zero
        // bytes, so "ESC" becomes E, S, C, 0. getBytes encodes characters outside Latin-1 as '?'.
        byte[] bytes = Arrays.copyOf(name.getBytes(StandardCharsets.ISO_8859_1), LENGTH);
        return new XKBKeyName(bytes);
    }

    /**
     * @return the name without its NUL padding
     */
    @NotNull
    public static String decodeName(@NotNull byte[] name) {
        int len = 0;
        // With no NUL the whole array is used, so a full four-byte name decodes to four
        // characters; an empty array gives an empty string.
        while (len < name.length && name[len] != 0) {
            len++;
        }
        return new String(name, 0, len, StandardCharsets.ISO_8859_1);
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String label) {
        t.string(label, toString());
    }

    @Override
    public String toString() {
        return decodeName(name);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBKeyName that = (XKBKeyName) o;

        return Arrays.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(name);
    }
}
