/*
 * Holds one depth entry of a picture-format query: a CARD8 depth, a CARD16 visual count and that
 * many RawPICTVISUAL entries. Static pad fields exist only to carry @PAD8 layout annotations. The
 * count and the array are stored separately, and equals compares both. debugElement prints the
 * depth, then hands each visual to RawPICTVISUAL.debugElement with its index.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This encapsulates a single "DEPTH" definition. This slightly different than the core "DEPTH" structure, in that it contains the fully
 * boxed "VISUALS" array.
 *
 */
@SuppressWarnings({"PublicField", "UtilityClass", "MagicNumber", "AbbreviationAsWordInName"})
@DataTypeProtocol
public class RawPICTDEPTH implements Serializable {

    // The fixed part before the visuals: 1 byte depth + 1 pad + 2 bytes count + 4 pad = 8.
    public static final int FIXED_SIZE = 8;

    @CARD8
    public final short depth;

    // Static, so it holds no instance state; only its @PAD8 annotation matters, placing one pad
    // byte after depth.
    @SuppressWarnings("UnusedDeclaration")
    @PAD8(1)
    private static final int pad1 = 0;

    // The @OBJECT_ARRAY on visuals reads its length from this field, so it should equal
    // visuals.length.
    @CARD16
    public final int nVisuals;

    @SuppressWarnings("UnusedDeclaration")
    @PAD8(4)
    private static final int pad2 = 0;

    @OBJECT_ARRAY("that.nVisuals")
    public final RawPICTVISUAL[] visuals;

    public RawPICTDEPTH(short depth, int nVisuals, RawPICTVISUAL[] visuals) {
        this.depth = depth;
        this.nVisuals = nVisuals;
        this.visuals = visuals;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        RawPICTDEPTH that = (RawPICTDEPTH) o;

        // Arrays.equals compares the visuals element by element through RawPICTVISUAL.equals.
        return depth == that.depth
                && nVisuals == that.nVisuals
                && Arrays.equals(visuals, that.visuals);

    }

    @Override
    public int hashCode() {
        int result = depth;
        result = 31 * result + nVisuals;
        result = 31 * result + (visuals != null ? Arrays.hashCode(visuals) : 0);
        return result;
    }

    public void debugElement(@NotNull final ProtocolDebugBuilder t, int i) {
        t.label("--- depth " + i + " ---");

        // The depth is masked with Mask.BYTE_MASK before it is printed in decimal.
        t.decimal("depth", depth & Mask.BYTE_MASK);
        // The anonymous callback casts each element back to RawPICTVISUAL; the array must hold
        // only that type.
        t.iteration("visuals",
                    visuals,
                    new IArrayElementDebug() {
                        @Override
                        public void debugElement(int index, Object element) {
                            ((RawPICTVISUAL) element).debugElement(t, index);
                        }
                    });
    }

}
