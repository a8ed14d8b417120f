/*
 * Describes a system counter entry: its counter id, a 64-bit resolution, a length-prefixed name
 * and the padding bytes after it. The wire annotations read the name using nameLength and size the
 * padding from it, so these three fields must agree. equals and hashCode cover every field,
 * including the pad contents, while debugString prints all fields except the pad.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Raw SYSTEMCOUNTER type.
 */
@DataTypeProtocol
public class RawSYSTEMCOUNTER implements Serializable {
    @NotNull
    public final RawCOUNTER counter;
    @NotNull
    public final RawINT64 resolution;
    /**
     * This value sets both how many name bytes are read and the padding size; the constructor does
     * not check it against name.
     */
    @CARD16
    public final int nameLength;
    @NotNull
    @STRING8(value = "that.nameLength", pad = false)
    public final String name;
    /**
     * The pad expression counts the 2-byte length field plus the name bytes, e.g. nameLength 5
     * gives XByteBuffer.pad(7).
     */
    @BYTE_ARRAY(value = "XByteBuffer.pad(2 + that.nameLength)", pad = false)  // Pad to 4
    public final byte[] pad;

    public RawSYSTEMCOUNTER(@NotNull final RawCOUNTER counter, @NotNull final RawINT64 resolution,
                            final int nameLength, @NotNull final String name,
                            final byte[] pad) {
        this.counter = counter;
        this.resolution = resolution;
        this.nameLength = nameLength;
        this.name = name;
        this.pad = pad;
    }

    @Override
    public boolean equals(@Nullable Object that) {
        if (this == that)
            return true;

        if (that == null || getClass() != that.getClass())
            return false;

        RawSYSTEMCOUNTER that1 = (RawSYSTEMCOUNTER) that;

        // The int is compared first because it is the cheapest check.
        if (nameLength != that1.nameLength)
            return false;

        if (!counter.equals(that1.counter))
            return false;
        if (!name.equals(that1.name))
            return false;
        if (!resolution.equals(that1.resolution))
            return false;

        // Arrays.equals compares pad by content, and hashCode uses Arrays.hashCode to match; a
        // null pad equals only another null pad.
        return Arrays.equals(pad, that1.pad);
    }

    @Override
    public int hashCode() {
        int result = counter.hashCode();
        result = 31 * result + resolution.hashCode();
        result = 31 * result + nameLength;
        result = 31 * result + name.hashCode();
        result = 31 * result + Arrays.hashCode(pad);
        return result;
    }

    /**
     * The pad bytes are left out of the debug output.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        counter.debugString(t);
        resolution.debugString(t, "resolution");
        t.decimal("name-length", nameLength);
        t.description("name", name);
    }
}
