/*
 * Holds one decoded NoExpose event: the drawable, and the minor and major opcodes of the request
 * it reports on, plus sequence data from RawEventWithSequence. The constructor passes both opcodes
 * through RawUtil calls named for CARD16 and CARD8 before storing them. equals and hashCode then
 * compare these stored values along with the drawable, and debugEventData prints drawable, minor
 * and major in that order.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.NoExpose)
public class RawNoExposeEvent extends RawEventWithSequence {
    public final
    @NotNull
    RawDRAWABLE drawableID;

    /**
     * The 16-bit minor opcode is declared ahead of the 8-bit major opcode, and debug output keeps
     * that same order.
     */
    public final
    @CARD16
    int minorOpCode;

    public final
    @CARD8
    int majorOpCode;

    @PAD8(21)
    private static final int pad = 0;

    public RawNoExposeEvent(int clientIndex, boolean sendEvent, long sequenceNumber, @NotNull final RawDRAWABLE drawableID, int minorOpCode, int majorOpCode) {
        super(clientIndex, EventCode.NoExpose, sendEvent, sequenceNumber);

        this.drawableID = drawableID;
        // Each opcode is stored as returned by its RawUtil call, so whatever range handling that
        // call performs applies before the field is set.
        this.minorOpCode = RawUtil.isCARD16(minorOpCode);
        this.majorOpCode = RawUtil.isCARD8(majorOpCode);
    }

    /**
     * The drawable's xid is returned as the event window.
     */
    @Override
    public int getEventWindow() {
        return drawableID.xid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawNoExposeEvent that = (RawNoExposeEvent) o;

        if (majorOpCode != that.majorOpCode) return false;
        if (minorOpCode != that.minorOpCode) return false;
        if (!drawableID.equals(that.drawableID)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + drawableID.hashCode();
        result = 31 * result + majorOpCode;
        result = 31 * result + minorOpCode;
        return result;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        drawableID.debugString(t);
        t.decimal("minor-opCode", minorOpCode);
        t.decimal("major-opCode", majorOpCode);
    }
}
