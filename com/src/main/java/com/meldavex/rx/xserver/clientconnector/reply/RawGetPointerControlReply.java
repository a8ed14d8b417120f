/*
 * Holds the X11 GetPointerControl reply: the pointer acceleration as a numerator and denominator
 * pair, plus the motion threshold. The constructor sets all three values. equals and hashCode
 * cover the same three fields on top of the inherited ones, and debugReplyData writes them under
 * the protocol's names for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
@ReplyProtocol(OpCode.GET_POINTER_CONTROL)
public class RawGetPointerControlReply extends RawReply {
    /**
     * Numerator of the acceleration fraction. In the X11 protocol, num 2 with den 1 doubles
     * pointer motion once movement passes the threshold.
     */
    @CARD16
    public final int num;

    @CARD16
    public final int den;

    @CARD16
    public final int threshold;

    /**
     * Static and constant, so it is not per-instance state. It marks the 18 unused bytes that
     * bring the reply to 32 bytes: 8 header bytes, then three 2-byte values, then these 18.
     */
    @PAD8(18)
    private static final int pad = 0;

    public RawGetPointerControlReply(int clientIndex,
                                     long sequenceNumber,
                                     int num,
                                     int den,
                                     int threshold) {
        super(clientIndex, sequenceNumber);
        this.num = num;
        this.den = den;
        this.threshold = threshold;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_POINTER_CONTROL;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        // Requires the exact same class rather than using instanceof, so a subclass instance never
        // equals this one and equals stays symmetric.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final RawGetPointerControlReply that = (RawGetPointerControlReply) obj;

        return den == that.den
                && num == that.num
                && threshold == that.threshold;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + num;
        result = 31 * result + den;
        result = 31 * result + threshold;
        return result;
    }

    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder builder) {
        builder.decimal("acceleration-numerator", num);
        builder.decimal("acceleration-denominator", den);
        builder.decimal("threshold", threshold);
    }
}
