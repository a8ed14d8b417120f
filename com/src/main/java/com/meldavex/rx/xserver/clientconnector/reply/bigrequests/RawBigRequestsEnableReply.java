/*
 * Carries the maximum request length granted when a client enables BIG-REQUESTS, under the fixed
 * BigRequestEnable minor opcode, with the BIG_REQUESTS major opcode inherited from the base class.
 * The ReplyProtocol annotation names the same opcode pair by enum class and constant name.
 * Equality, hashing and debug output extend the RawReply versions with this one field.
 */
package com.meldavex.rx.xserver.clientconnector.reply.bigrequests;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.bigrequests.protocol.BigRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reply sent in response to receiving a RawBigRequestEnable message from an XClient.
 */

@ReplyProtocol(value = OpCode.BIG_REQUESTS, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.bigrequests.protocol.BigRequestsOpCode",
        minorOpcode = "BigRequestEnable")
public class RawBigRequestsEnableReply extends RawBigRequestReply {


    public static final int MAX_BIG_REQUEST_LENGTH = 4194303;

    /**
     * Held as a long so the full unsigned CARD32 range fits without going negative.
     */
    @CARD32
    public final long maxRequestLength;

    @PAD8(20)
    private static final int pad = 0;

    public RawBigRequestsEnableReply(int clientIndex, long seqNum, long maxRequestLength) {
        super(clientIndex, seqNum);
        this.maxRequestLength = maxRequestLength;
    }

    @Override
    public BigRequestsOpCode getMinorOpCode() {
        return BigRequestsOpCode.BigRequestEnable;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawBigRequestsEnableReply that = (RawBigRequestsEnableReply) o;
        return maxRequestLength == that.maxRequestLength;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the long into an int by XORing its upper and lower halves; for a length of 65535
        // the upper half is zero, so 65535 is what gets added.
        result = 31 * result + (int) (maxRequestLength ^ (maxRequestLength >>> 32));
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // The cast keeps only the low 32 bits of the long.
        t.hexInt("maximum-request-length", (int) maxRequestLength);
    }
}
