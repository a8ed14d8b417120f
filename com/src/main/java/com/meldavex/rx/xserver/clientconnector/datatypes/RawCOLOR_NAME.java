/*
 * Immutable holder for a color name and its byte count as carried on the wire, with value equality
 * and a trace printout of the name as a string.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A color name (STRING8) with its length in bytes.
 */
@DataTypeProtocol
public class RawCOLOR_NAME implements Serializable {
    @CARD16 @BLOCKSIZE(6) public final int nameBytes;
    /**
     * The STRING8 annotation ties this string's length to the nameBytes field.
     */
    @STRING8("that.nameBytes") @NotNull public final String name;

    public RawCOLOR_NAME(int nameBytes, @NotNull String name) {
        this.nameBytes = nameBytes;
        this.name = name;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "name");
    }

    /**
     * The parameter is called label because name is the field being printed.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t, String label) {
        t.string(label, name);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawCOLOR_NAME that = (RawCOLOR_NAME) o;

        // Both the stated length and the text must match, so the same name with a different
        // nameBytes is not equal.
        return nameBytes == that.nameBytes
                && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + nameBytes;
        result = 31 * result + name.hashCode();
        return result;
    }
}
