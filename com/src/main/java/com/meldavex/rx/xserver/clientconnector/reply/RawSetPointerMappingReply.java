/*
 * Carries the server's answer to a SetPointerMapping request: one status byte in the reply's
 * detail byte, then 24 bytes of padding and no data. The status names come from the shared
 * MappingStatus type and are used only when the reply is printed for debugging.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.dix.structures.MappingStatus;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.SET_POINTER_MAPPING)
public class RawSetPointerMappingReply extends RawReply {
    /**
     * The detail byte is the only payload; getDetail returns it unchanged, and the ENUM annotation
     * takes the names of its values from MappingStatus.
     */
    @DETAIL
    @ENUM(MappingStatus.class)
    public final byte status;

    /**
     * Takes no space in each object; the 8-byte reply header plus these 24 bytes make up the
     * standard 32-byte reply.
     */
    @PAD8(24)
    private static final int pad = 0;

    public RawSetPointerMappingReply(int clientIndex, long sequence, byte status) {
        super(clientIndex, sequence);
        this.status = status;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.SET_POINTER_MAPPING;
    }

    @Override
    public byte getDetail() {
        return status;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.enumeration("status", status, MappingStatus.class);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSetPointerMappingReply that = (RawSetPointerMappingReply) o;

        return status == that.status;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The byte is sign-extended here, so both the hash and equals work on the raw signed
        // value.
        result = 31 * result + status;
        return result;
    }
}
