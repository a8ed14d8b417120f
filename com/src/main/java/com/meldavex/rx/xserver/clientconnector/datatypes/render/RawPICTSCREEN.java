/*
 * Holds one screen entry of a picture-format query: a CARD32 depth count, a fallback RawPICTFORMAT
 * and that many RawPICTDEPTH entries. Equality covers all three fields and tolerates a null
 * fallback. debugElement prints the count, then hands each depth to RawPICTDEPTH.debugElement,
 * which in turn lists its visuals.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This encapsulates a single PICTSCREEN definition.
 *
 */
@SuppressWarnings({"PublicField", "UtilityClass", "AbbreviationAsWordInName"})
@DataTypeProtocol
public class RawPICTSCREEN implements Serializable {

    // Read by the @OBJECT_ARRAY on depths as its element count, so it should equal depths.length.
    @CARD32
    public final int nDepths;

    public final RawPICTFORMAT fallback;

    @OBJECT_ARRAY("that.nDepths")
    public final RawPICTDEPTH[] depths;

    public RawPICTSCREEN(int    nDepths,
                         RawPICTFORMAT fallback,
                         RawPICTDEPTH[]      depths) {
        this.nDepths  = nDepths;
        this.fallback = fallback;
        this.depths   = depths;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        RawPICTSCREEN that = (RawPICTSCREEN) o;

        // Arrays.equals compares the depths element by element; a null fallback only matches a
        // null fallback.
        return nDepths == that.nDepths
                && Arrays.equals(depths, that.depths)
                && !(fallback != null ? !fallback.equals(that.fallback) : that.fallback != null);

    }

    @Override
    public int hashCode() {
        // The count seeds the hash; a null fallback or array adds 0, consistent with equals.
        int result = nDepths;
        result = 31 * result + (fallback != null ? fallback.hashCode() : 0);
        result = 31 * result + (depths != null ? Arrays.hashCode(depths) : 0);
        return result;
    }

    public void debugElement(@NotNull final ProtocolDebugBuilder t, int i) {
        t.label("--- screen " + i + " ---");
        t.decimal("nDepths", nDepths);
        // The callback casts each element to RawPICTDEPTH and passes its index, which becomes the
        // number in that depth's label line.
        t.iteration("depths", depths,
                        new IArrayElementDebug() {
                            @Override
                            public void debugElement(int index, Object element) {
                                ((RawPICTDEPTH) element).debugElement(t, index);
                            }
                        });
    }

}
