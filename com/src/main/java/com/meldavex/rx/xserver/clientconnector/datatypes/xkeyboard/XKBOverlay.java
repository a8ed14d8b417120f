/*
 * Holds one overlay of an XKB geometry section: a name held as a raw 32-bit value, and a list of
 * rows whose count is carried beside it. equals and hashCode compare the name, the count and the
 * rows by content. debugString writes the toString text under overlay or a given label.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An overlay of an XKB geometry section: its name atom and rows.
 */
@DataTypeProtocol
public class XKBOverlay implements Serializable {
    /**
     * This CARD32 is kept as a plain int, not an atom type. toString prints its number, and a
     * value with the top bit set shows as negative.
     */
    @CARD32 public final int name;
    @CARD8 public final int nRows;
    /**
     * The annotation ties this length to nRows. The constructor does not check that the array has
     * that many rows.
     */
    @OBJECT_ARRAY("that.nRows") @NotNull public final XKBOverlayRow[] overlayRows;

    public XKBOverlay(int name, int nRows, @NotNull XKBOverlayRow[] overlayRows) {
        this.name = name;
        this.nRows = nRows;
        this.overlayRows = overlayRows;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "overlay");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "name=" + name + ", " + "nRows=" + nRows + ", " + "overlayRows=" + Arrays.toString(overlayRows);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBOverlay that = (XKBOverlay) o;

        return name == that.name
                && nRows == that.nRows
                && Arrays.equals(overlayRows, that.overlayRows);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + name;
        result = 31 * result + nRows;
        result = 31 * result + Arrays.hashCode(overlayRows);
        return result;
    }
}
