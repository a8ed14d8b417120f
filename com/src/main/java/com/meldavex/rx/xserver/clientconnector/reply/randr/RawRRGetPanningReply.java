/*
 * Carries the RandR reply to RRGetPanning: a configuration status in the detail byte, a timestamp,
 * then twelve unsigned 16-bit values in three groups of four, for the panning area, the tracking
 * area and the border. Unlike the other replies here, it has no padding field. The status is an
 * object whose configStatus field supplies the detail byte. The debug methods, equals and hashCode
 * each read the fields in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawRR_CONFIG_STATUS;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.RANDR, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode", minorOpcode = "RRGetPanning")
public class RawRRGetPanningReply extends RawRandRReply {
    /**
     * An object, not a number: getDetail reads its configStatus and casts it to a byte. Both
     * getDetail and debugReplyDetail would throw if it were null, while equals and hashCode accept
     * null through Objects.
     */
    @DETAIL
    public final RawRR_CONFIG_STATUS status;

    public final RawTIMESTAMP timestamp;

    /**
     * Each CARD16 field holds 0 to 65535 in an int; nothing here checks the range, so a larger
     * value passed in is kept unchanged.
     */
    @CARD16
    public final int left;

    @CARD16
    public final int top;

    @CARD16
    public final int width;

    @CARD16
    public final int height;

    /**
     * The track group repeats the first group's order of left, top, width and height; the border
     * group instead runs left, top, right and bottom.
     */
    @CARD16
    public final int trackLeft;

    @CARD16
    public final int trackTop;

    @CARD16
    public final int trackWidth;

    @CARD16
    public final int trackHeight;

    @CARD16
    public final int borderLeft;

    @CARD16
    public final int borderTop;

    @CARD16
    public final int borderRight;

    @CARD16
    public final int borderBottom;

    /**
     * Twelve int parameters in a row share one type, so the compiler will not catch two swapped
     * arguments; the order must be left, top, width, height, then the track group and the border
     * group.
     */
    public RawRRGetPanningReply(int clientIndex, long sequence, RawRR_CONFIG_STATUS status, RawTIMESTAMP timestamp, int left, int top, int width, int height, int trackLeft, int trackTop, int trackWidth, int trackHeight, int borderLeft, int borderTop, int borderRight, int borderBottom) {
        super(clientIndex, sequence);
        this.status = status;
        this.timestamp = timestamp;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.trackLeft = trackLeft;
        this.trackTop = trackTop;
        this.trackWidth = trackWidth;
        this.trackHeight = trackHeight;
        this.borderLeft = borderLeft;
        this.borderTop = borderTop;
        this.borderRight = borderRight;
        this.borderBottom = borderBottom;
    }

    @Override
    public RandROpCode getMinorOpCode() {
        return RandROpCode.RRGetPanning;
    }

    @Override
    public byte getDetail() {
        // A configStatus of 2 sends 2; a value above 255 loses its upper bits in the cast.
        return (byte) status.configStatus;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        status.debugString(t, "status");
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        timestamp.debugString(t, "timestamp");
        t.decimal("left", left);
        t.decimal("top", top);
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("track-left", trackLeft);
        t.decimal("track-top", trackTop);
        t.decimal("track-width", trackWidth);
        t.decimal("track-height", trackHeight);
        t.decimal("border-left", borderLeft);
        t.decimal("border-top", borderTop);
        t.decimal("border-right", borderRight);
        t.decimal("border-bottom", borderBottom);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRRGetPanningReply that = (RawRRGetPanningReply) o;

        // Objects.equals relies on the status and timestamp types' own equals; after that, the
        // twelve ints are compared directly.
        return Objects.equals(status, that.status)
                && Objects.equals(timestamp, that.timestamp)
                && left == that.left
                && top == that.top
                && width == that.width
                && height == that.height
                && trackLeft == that.trackLeft
                && trackTop == that.trackTop
                && trackWidth == that.trackWidth
                && trackHeight == that.trackHeight
                && borderLeft == that.borderLeft
                && borderTop == that.borderTop
                && borderRight == that.borderRight
                && borderBottom == that.borderBottom;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 31 and adds the next field; for example, a
        // running value of 2 and a left of 5 give 67, and int overflow simply wraps around.
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(status);
        result = 31 * result + Objects.hashCode(timestamp);
        result = 31 * result + left;
        result = 31 * result + top;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + trackLeft;
        result = 31 * result + trackTop;
        result = 31 * result + trackWidth;
        result = 31 * result + trackHeight;
        result = 31 * result + borderLeft;
        result = 31 * result + borderTop;
        result = 31 * result + borderRight;
        result = 31 * result + borderBottom;
        return result;
    }
}
