/*
 * Holds a list of strings and works out how many bytes it takes on the wire, for use when sizing a
 * request or reply. It also prints, compares and hashes the list element by element.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A LISTofSTR: strings that each go on the wire as a length byte followed by the characters, the
 * whole list padded to a multiple of 4 bytes.
 */
@DataTypeProtocol
public class RawLISTofSTR implements Serializable {
    /**
     * The array is stored by reference. Changing its contents later changes getSize, equals and
     * hashCode.
     */
    @NotNull public final String[] strings;

    public RawLISTofSTR(@NotNull String[] strings) {
        this.strings = strings;
    }

    /**
     * @return the size of the list on the wire in bytes, padding included
     */
    public int getSize() {
        int size = 0;
        for (String s : strings) {
            // Counts one length byte plus s.length() chars per string, which assumes each char
            // takes one byte. For example, ["ab","c"] gives 3 + 2 = 5 bytes before padding, and 8
            // after.
            size += 1 + s.length();
        }
        return size + XByteBuffer.pad(size);
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "strings");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.array(name, strings);
    }

    @Override
    public String toString() {
        return Arrays.toString(strings);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawLISTofSTR that = (RawLISTofSTR) o;

        // Arrays.equals compares the strings element by element, in order.
        return Arrays.equals(strings, that.strings);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(strings);
    }
}
