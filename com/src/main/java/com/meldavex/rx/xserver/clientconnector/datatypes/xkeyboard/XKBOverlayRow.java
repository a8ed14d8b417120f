/*
 * Carries one overlay row: a CARD8 row index, a CARD8 key count and the overlay keys, whose
 * equality and hash come from XKBOverlayKey's array-content rules. toString nests each key's
 * toString in brackets, and debugString passes that whole string to the builder under one label.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of an XKB overlay: the row it lies over and its keys.
 */
@DataTypeProtocol
public class XKBOverlayRow implements Serializable {
    @CARD8 public final int rowUnder;
    @CARD8 public final int nKeys;
    /**
     * The annotation ties this array's count to nKeys, but the constructor stores both as given,
     * so nKeys and overlayKeys.length can differ in an object built by hand.
     */
    @OBJECT_ARRAY("that.nKeys") @NotNull public final XKBOverlayKey[] overlayKeys;

    public XKBOverlayRow(int rowUnder, int nKeys, @NotNull XKBOverlayKey[] overlayKeys) {
        this.rowUnder = rowUnder;
        this.nKeys = nKeys;
        this.overlayKeys = overlayKeys;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "overlay-row");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "rowUnder=" + rowUnder + ", " + "nKeys=" + nKeys + ", " + "overlayKeys=" + Arrays.toString(overlayKeys);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBOverlayRow that = (XKBOverlayRow) o;

        // Scalars are compared first, so a mismatch there skips the element-by-element array walk.
        return rowUnder == that.rowUnder
                && nKeys == that.nKeys
                && Arrays.equals(overlayKeys, that.overlayKeys);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + rowUnder;
        result = 31 * result + nKeys;
        result = 31 * result + Arrays.hashCode(overlayKeys);
        return result;
    }
}
