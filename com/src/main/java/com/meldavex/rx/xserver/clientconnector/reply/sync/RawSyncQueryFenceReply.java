/*
 * Holds the SYNC reply to SyncQueryFence: a single triggered flag, stored as a raw int, beside the
 * client index and sequence kept by the superclass.
 */
package com.meldavex.rx.xserver.clientconnector.reply.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(
    value = OpCode.SYNC, minorOpCodeClass =
    "com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode", minorOpcode = "SyncQueryFence"
)
public class RawSyncQueryFenceReply
    extends
        RawSyncReply
{
    /**
     * Kept as the raw int rather than a boolean, with XBoolean named as its enum.
     */
    @ENUM(XBoolean.class)
    public final int            triggered;
    /**
     * Static padding marker, not instance state; equals and hashCode leave it out.
     */
    @PAD8(23)
    public static final int pad = 0;

    public RawSyncQueryFenceReply(int clientIndex, long sequence, int triggered) {
        super(clientIndex, sequence);
        this.triggered = triggered;
    }

    @Override
    public SyncOpCode getMinorOpCode() {
        return SyncOpCode.SyncQueryFence;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Any nonzero triggered value prints as true, yet equals and hashCode still tell 1 and 2
        // apart, since they use the raw int.
        t.tboolean("triggered", triggered != 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        RawSyncQueryFenceReply that = (RawSyncQueryFenceReply) obj;
        return triggered == that.triggered;
    }

    @Override
    public int hashCode() {
        // With a superclass hash of 7 and triggered 1, this gives 31*7+1 = 218.
        return 31 * super.hashCode() + triggered;
    }
}
