/*
 * Serializable value holding the compatibility-map body of an XKEYBOARD event: one CARD8 value and
 * three CARD16 counts. debugString, equals and hashCode all visit the four fields in declaration
 * order. Every field is a primitive, so no method here can fail on null.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Body of the XKEYBOARD event sent when the compatibility map changed. It is carried inside a
 * {@link RawXkbEvent}, whose xkbType selects it.
 */
@DataTypeProtocol
public class RawXkbCompatMapNotifyEvent implements Serializable {
    /**
     * Java serialization matches on this id when reading a stored form back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * CARD8 in an int, so 0 to 255 is expected.
     */
    @CARD8
    public final int changedGroups;

    /**
     * firstSI, nSI and nTotalSI are CARD16 values in ints. The code stores and compares them as
     * given, without checking how they relate to each other.
     */
    @CARD16
    public final int firstSI;

    @CARD16
    public final int nSI;

    @CARD16
    public final int nTotalSI;

    public RawXkbCompatMapNotifyEvent(int changedGroups, int firstSI, int nSI, int nTotalSI) {
        this.changedGroups = changedGroups;
        this.firstSI = firstSI;
        this.nSI = nSI;
        this.nTotalSI = nTotalSI;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.decimal("changed-groups", changedGroups);
        t.decimal("first-si", firstSI);
        t.decimal("n-si", nSI);
        t.decimal("n-total-si", nTotalSI);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXkbCompatMapNotifyEvent that = (RawXkbCompatMapNotifyEvent) o;

        return changedGroups == that.changedGroups
                && firstSI == that.firstSI
                && nSI == that.nSI
                && nTotalSI == that.nTotalSI;
    }

    @Override
    public int hashCode() {
        // Starts at 0. For changedGroups 1, firstSI 0, nSI 2 and nTotalSI 5, the steps give 1,
        // then 31, then 963, then 29858.
        int result = 0;
        result = 31 * result + changedGroups;
        result = 31 * result + firstSI;
        result = 31 * result + nSI;
        result = 31 * result + nTotalSI;
        return result;
    }
}
