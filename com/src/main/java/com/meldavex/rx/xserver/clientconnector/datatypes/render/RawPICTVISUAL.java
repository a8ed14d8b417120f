/*
 * Pairs a visual id with a picture format as an immutable value, with field-wise equality and a
 * hash built from both parts. debugElement writes one numbered entry of a list: first a label that
 * carries the index, then the visual's debug output and then the format's.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawPICTVISUAL implements Serializable {
    @NotNull
    public final RawVISUALID visual;
    @NotNull
    public final RawPICTFORMAT format;

    public RawPICTVISUAL(@NotNull RawVISUALID visual, @NotNull RawPICTFORMAT format) {
        this.visual = visual;
        this.format = format;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawPICTVISUAL that = (RawPICTVISUAL) o;

        // Both fields are declared non-null and are dereferenced without checks, so a null given
        // to the constructor surfaces here as a NullPointerException.
        if (!format.equals(that.format)) return false;
        if (!visual.equals(that.visual)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // This is the usual 31-multiplier combination, and the order matters: swapping visual and
        // format gives a different hash for the same two values.
        int result = visual.hashCode();
        result = 31 * result + format.hashCode();
        return result;
    }

    /**
     * i only numbers the label and is not checked against any range.
     */
    public void debugElement(@NotNull ProtocolDebugBuilder t, int i) {
        t.label("--- visual " + i + " ---");
        visual.debugString(t);
        format.debugString(t);
    }
}
