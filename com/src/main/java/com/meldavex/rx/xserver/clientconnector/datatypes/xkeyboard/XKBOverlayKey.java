/*
 * Holds one overlay key as two fixed-size CARD8 arrays and gives it value semantics: equals and
 * hashCode compare array contents, and both debug methods print toString as one description entry.
 * The one-argument debugString supplies the default label and hands off to the two-argument form.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A key of an XKB overlay row: the overlay key name and the name of the key under it.
 */
@DataTypeProtocol
public class XKBOverlayKey implements Serializable {
    /**
     * The annotation gives a fixed count of 4 CARD8 entries. The constructor stores the caller's
     * array without copying it or checking its length, so later writes to that array change
     * equals, hashCode and toString.
     */
    @OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.CARD8) @NotNull public final int[] over;
    @OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.CARD8) @NotNull public final int[] under;

    public XKBOverlayKey(@NotNull int[] over, @NotNull int[] under) {
        this.over = over;
        this.under = under;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "overlay-key");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "over=" + Arrays.toString(over) + ", " + "under=" + Arrays.toString(under);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBOverlayKey that = (XKBOverlayKey) o;

        // Arrays.equals compares lengths and then each int, so two keys built from distinct arrays
        // with the same contents are equal.
        return Arrays.equals(over, that.over)
                && Arrays.equals(under, that.under);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Arrays.hashCode(over);
        result = 31 * result + Arrays.hashCode(under);
        return result;
    }
}
