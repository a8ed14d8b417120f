/*
 * Holds the two 32-bit words of an indicator notification and provides a labelled debug dump,
 * value equality and a matching hash over exactly those two fields.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Body of the XKEYBOARD event sent when the state or the maps of keyboard indicators changed; the
 * xkbType of the enclosing event tells which. It is carried inside a {@link RawXkbEvent}, whose
 * xkbType selects it.
 */
@DataTypeProtocol
public class RawXkbIndicatorNotifyEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * As a CARD32 this may arrive with its top bit set and then reads as negative in Java;
     * comparisons and hashing work on the bits unchanged.
     */
    @CARD32
    public final int state;

    @CARD32
    public final int changed;

    public RawXkbIndicatorNotifyEvent(int state, int changed) {
        this.state = state;
        this.changed = changed;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.decimal("state", state);
        t.decimal("changed", changed);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXkbIndicatorNotifyEvent that = (RawXkbIndicatorNotifyEvent) o;

        return state == that.state
                && changed == that.changed;
    }

    /**
     * Worked example: with state 1 and changed 2, the first step gives 31 * 0 + 1 = 1 and the
     * second gives 31 * 1 + 2 = 33.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + state;
        result = 31 * result + changed;
        return result;
    }
}
