/*
 * Holds one GraphicsExpose event as immutable fields: the drawable, an exposed rectangle, the
 * request opcodes and a count. The constructor passes the sequence data and the fixed event code
 * to RawEventWithSequence. It then stores each number after passing it through RawUtil.isCARD16 or
 * RawUtil.isCARD8. equals, hashCode and debugEventData all read the same eight fields, so a field
 * added here has to be added to all three.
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

@EventProtocol(EventCode.GraphicsExpose)
public class RawGraphicsExposeEvent extends RawEventWithSequence {

    /**
     * Every numeric field arrives as a plain int. The unsigned wire ranges are 0–65535 for CARD16
     * and 0–255 for CARD8, and each value goes through the matching RawUtil check before it is
     * kept.
     */
    public RawGraphicsExposeEvent(int clientIndex, boolean sendEvent, long sequenceNumber,
                                  @NotNull RawDRAWABLE drawableID,
                                  int x,
                                  int y,
                                  int width,
                                  int height,
                                  int minorOpCode,
                                  int count,
                                  int majorOpCode) {
        super(clientIndex, EventCode.GraphicsExpose, sendEvent, sequenceNumber);
        this.drawableID = drawableID;
        this.x = RawUtil.isCARD16(x);
        this.y = RawUtil.isCARD16(y);
        this.width = RawUtil.isCARD16(width);
        this.height = RawUtil.isCARD16(height);
        this.minorOpCode = RawUtil.isCARD16(minorOpCode);
        this.count = RawUtil.isCARD16(count);
        this.majorOpCode = RawUtil.isCARD8(majorOpCode);
    }

    /**
     * Fields are declared in the X11 GraphicsExpose order: drawable, x, y, width, height, minor
     * opcode, count, major opcode, then 11 unused bytes.
     */
    @NotNull
    public final RawDRAWABLE drawableID;

    @CARD16
    public final int x;

    @CARD16
    public final int y;

    @CARD16
    public final int width;

    @CARD16
    public final int height;

    @CARD16
    public final int minorOpCode;

    @CARD16
    public final int count;

    @CARD8
    public final int majorOpCode;

    /**
     * This field is static and always 0; only its annotation carries the 11 unused bytes that
     * close the event.
     */
    @PAD8(11)
    private static final int pad = 0;

    @Override
    public int getEventWindow() {
        //This event uses a drawable instead of a window
        return drawableID.xid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base class compares the state it holds before any field of this class is checked.
        if(!super.equals(o)) return false;

        RawGraphicsExposeEvent that = (RawGraphicsExposeEvent) o;

        if (count != that.count) return false;
        if (height != that.height) return false;
        if (majorOpCode != that.majorOpCode) return false;
        if (minorOpCode != that.minorOpCode) return false;
        if (width != that.width) return false;
        if (x != that.x) return false;
        if (y != that.y) return false;
        // drawableID is marked non-null, so it is dereferenced here without a check.
        return drawableID.equals(that.drawableID);

    }

    @Override
    public int hashCode() {
        // The hash starts from the base hash and folds in each field with the 31 multiplier. It
        // covers the same fields equals compares, so equal events hash alike.
        int result = super.hashCode();
        result = 31 * result + drawableID.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + minorOpCode;
        result = 31 * result + count;
        result = 31 * result + majorOpCode;
        return result;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        // Labels use the protocol's hyphenated names, and the values print as decimals in
        // declaration order.
        drawableID.debugString(t, "drawable");
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("minor-opCode", minorOpCode);
        t.decimal("count", count);
        t.decimal("major-opCode", majorOpCode);
    }

}
