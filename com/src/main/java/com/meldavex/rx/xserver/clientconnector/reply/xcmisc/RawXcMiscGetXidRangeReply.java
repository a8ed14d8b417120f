/*
 * Holds the reply to an XC-MISC GetXidRange request: a starting xid and a count, given to the
 * constructor with the client id and sequence number. The xid field is marked for XID translation,
 * and a static padding field follows the two CARD32 values.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xcmisc;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
    value = OpCode.XC_MISC,
    minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode",
    minorOpcode = "XcMiscGetXidRange" )
public class RawXcMiscGetXidRangeReply extends RawXcMiscReply {

    @CARD32
    @TRANSLATE("XID")
    public final int xid;

    @CARD32
    public final int count;

    @SuppressWarnings("unused")
    @PAD32(4)
    private static final int pad = 0;

    public RawXcMiscGetXidRangeReply(final int clientId, final long sequenceNumber, final int xid, final int count) {
        super(clientId, sequenceNumber);
        this.xid = xid;
        this.count = count;
    }

    @Override
    public XcMiscOpCode getMinorOpCode() { return XcMiscOpCode.XcMiscGetXidRange; }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        // The exact class must match and the base check must pass; then xid and count must both
        // agree.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final RawXcMiscGetXidRangeReply that = (RawXcMiscGetXidRangeReply) obj;
        return xid == that.xid &&
            count == that.count;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, base hash h, xid 0x200000 and count 10 give 961h + 31 * 2097152 + 10 = 961h
        // + 65011722, wrapping on int overflow.
        result = 31 * result + xid;
        result = 31 * result + count;
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        // Both values print in decimal, with the xid under the label start ID rather than its
        // field name.
        t.decimal("start ID", xid);
        t.decimal("count", count);
    }
}
