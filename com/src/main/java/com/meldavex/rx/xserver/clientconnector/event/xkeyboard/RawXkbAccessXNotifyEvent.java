/*
 * Serializable value holding the AccessX body of an XKEYBOARD event: a keycode and three 16-bit
 * numbers. debugString, equals and hashCode all walk these four fields in the same order. Unlike
 * the event classes, it has no base class, so its hash starts from 0.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Body of the XKEYBOARD event sent when an AccessX feature (slow keys, bounce keys) acted on a
 * key. It is carried inside a {@link RawXkbEvent}, whose xkbType selects it.
 */
@DataTypeProtocol
public class RawXkbAccessXNotifyEvent implements Serializable {
    /**
     * Java serialization checks this id when reading a stored form back. It stays fixed at 1 while
     * the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Required non-null: debugString, equals and hashCode all call its methods directly.
     */
    @NotNull
    public final RawKEYCODE keycode;

    /**
     * Filled from the constructor parameter named accessXDetail.
     */
    @CARD16
    public final int detail;

    /**
     * Annotated CARD16, so the expected range is 0 to 65535 even though it is held in an int.
     */
    @CARD16
    public final int slowKeysDelay;

    @CARD16
    public final int debounceDelay;

    public RawXkbAccessXNotifyEvent(@NotNull RawKEYCODE keycode, int accessXDetail, int slowKeysDelay, int debounceDelay) {
        this.keycode = keycode;
        this.detail = accessXDetail;
        this.slowKeysDelay = slowKeysDelay;
        this.debounceDelay = debounceDelay;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        keycode.debugString(t, "keycode");
        t.decimal("detail", detail);
        t.decimal("slow-keys-delay", slowKeysDelay);
        t.decimal("debounce-delay", debounceDelay);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXkbAccessXNotifyEvent that = (RawXkbAccessXNotifyEvent) o;

        // The keycode comparison relies on RawKEYCODE.equals; the three ints are compared by
        // value.
        return keycode.equals(that.keycode)
                && detail == that.detail
                && slowKeysDelay == that.slowKeysDelay
                && debounceDelay == that.debounceDelay;
    }

    @Override
    public int hashCode() {
        // Starts at 0 instead of a super hash. With keycode hash k, detail 1 and both delays 0,
        // the steps give k, then 31k+1, then 961k+31, then 29791k+961.
        int result = 0;
        result = 31 * result + keycode.hashCode();
        result = 31 * result + detail;
        result = 31 * result + slowKeysDelay;
        result = 31 * result + debounceDelay;
        return result;
    }
}
