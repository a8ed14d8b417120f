/*
 * Holds the reply to an XC-MISC GetXidList request: a count n and an array of ids, both taken from
 * the caller. The array annotation names n as its element count, with each element a CARD32, so n
 * and ids.length are expected to agree, though the constructor does not compare them.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xcmisc;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

@ReplyProtocol(
    value = OpCode.XC_MISC,
    minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode",
    minorOpcode = "XcMiscGetXidList" )
public class RawXcMiscGetXidListReply extends RawXcMiscReply {
    @CARD32
    public final int n;

    @SuppressWarnings("unused")
    @PAD8(20)
    private static final int pad = 0;

    @OBJECT_ARRAY( value = "that.n", rawType = WireTypeEnum.CARD32 )
    public final int[] ids;

    public RawXcMiscGetXidListReply(final int clientId, final long sequenceNumber, final int n, final int[] ids) {
        super(clientId, sequenceNumber);
        this.ids = ids;
        this.n = n;
    }

    @Override
    public XcMiscOpCode getMinorOpCode() { return XcMiscOpCode.XcMiscGetXidList; }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final RawXcMiscGetXidListReply that = (RawXcMiscGetXidListReply) obj;
        // Arrays.equals compares contents, so two replies with separate arrays holding the same
        // ids are equal, and two null arrays also compare equal.
        return Arrays.equals(ids, that.ids) &&
            n == that.n;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + n;
        // Arrays.hashCode hashes the contents to match equals and gives 0 for a null array.
        result = 31 * result + Arrays.hashCode(ids);
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        // Only the ids are printed, under the label start ID; n is left out.
        t.array("start ID", ids);
    }
}
