/*
 * Bundles a shape's name atom with its outlines and two CARD8 indexes that choose among them.
 * Nothing here resolves the indexes against outlines; the class only stores, compares, hashes and
 * prints them, with equality following each XKBOutline's equals.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A shape of an XKB geometry: its name atom and outlines, with the primary and approximating outline indexes.
 */
@DataTypeProtocol
public class XKBShape implements Serializable {
    @NotNull public final RawATOM name;
    @CARD8 public final int nOutlines;
    /**
     * primaryNdx and approxNdx are taken as given with no check against nOutlines or
     * outlines.length, so a value of 3 with two outlines is stored and compared like any other.
     */
    @CARD8 public final int primaryNdx;
    @CARD8 public final int approxNdx;
    /**
     * Its count comes from nOutlines through the annotation; the constructor does not compare
     * nOutlines with outlines.length.
     */
    @OBJECT_ARRAY("that.nOutlines") @NotNull public final XKBOutline[] outlines;

    public XKBShape(@NotNull RawATOM name, int nOutlines, int primaryNdx, int approxNdx, @NotNull XKBOutline[] outlines) {
        this.name = name;
        this.nOutlines = nOutlines;
        this.primaryNdx = primaryNdx;
        this.approxNdx = approxNdx;
        this.outlines = outlines;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "shape");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "name=" + name + ", " + "nOutlines=" + nOutlines + ", " + "primaryNdx=" + primaryNdx + ", " + "approxNdx=" + approxNdx + ", " + "outlines=" + Arrays.toString(outlines);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBShape that = (XKBShape) o;

        // Two shapes with the same outlines but swapped primaryNdx and approxNdx are unequal,
        // since each index is compared separately.
        return name.equals(that.name)
                && nOutlines == that.nOutlines
                && primaryNdx == that.primaryNdx
                && approxNdx == that.approxNdx
                && Arrays.equals(outlines, that.outlines);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // name.hashCode() runs first, so a null name throws here just as in equals.
        result = 31 * result + name.hashCode();
        result = 31 * result + nOutlines;
        result = 31 * result + primaryNdx;
        result = 31 * result + approxNdx;
        result = 31 * result + Arrays.hashCode(outlines);
        return result;
    }
}
