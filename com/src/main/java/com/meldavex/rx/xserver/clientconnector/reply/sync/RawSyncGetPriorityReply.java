/*
 * Carries the Sync extension reply to SyncGetPriority, whose only data is a signed 32-bit
 * priority. It adds the minor opcode and a debug line to RawSyncReply, and it compares replies by
 * priority.
 */
package com.meldavex.rx.xserver.clientconnector.reply.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.SYNC, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode", minorOpcode = "SyncGetPriority")
public class RawSyncGetPriorityReply extends RawSyncReply {
    /**
     * Signed 32-bit, which matches Java's int exactly, so negative values need no special handling
     * here.
     */
    @INT32
    public final int priority;

    /**
     * The header's 8 bytes, 4 for priority and these 20 fill the 32-byte reply.
     */
    @PAD8(20)
    private static final int pad = 0;

    public RawSyncGetPriorityReply(int clientIndex, long sequence, int priority) {
        super(clientIndex, sequence);
        this.priority = priority;
    }

    @Override
    public SyncOpCode getMinorOpCode() {
        return SyncOpCode.SyncGetPriority;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("priority", priority);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSyncGetPriorityReply that = (RawSyncGetPriorityReply) o;

        return priority == that.priority;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A priority of -1 adds -1 to 31 times the base hash; negative values need no special
        // case.
        result = 31 * result + priority;
        return result;
    }
}
