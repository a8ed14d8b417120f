/*
 * Holds the SYNC reply to SyncQueryCounter: a single RawINT64 value next to the client index and
 * sequence kept by the superclass. Equality and hashing add that value to what the superclass
 * compares.
 */
package com.meldavex.rx.xserver.clientconnector.reply.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
    value = OpCode.SYNC, minorOpCodeClass =
    "com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode", minorOpcode = "SyncQueryCounter"
)
public class RawSyncQueryCounterReply
    extends
        RawSyncReply
{
    @NotNull
    public final RawINT64       value;
    /**
     * Static, so the padding marker adds no instance state and is left out of equals and hashCode.
     */
    @PAD32(4)
    public static final int pad = 0;

    public RawSyncQueryCounterReply(int clientIndex, long sequence, @NotNull RawINT64 value)  {
        super(clientIndex, sequence);
        this.value = value;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        RawSyncQueryCounterReply that = (RawSyncQueryCounterReply) obj;
        // value is @NotNull and dereferenced here and in hashCode, so a reply built with null
        // would throw from either.
        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With superclass hash h and value hash v, the result is 31h + v.
        result = 31 * result + value.hashCode();
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        value.debugString(t);
    }

    @Override
    public SyncOpCode getMinorOpCode() {
        return SyncOpCode.SyncQueryCounter;
    }
}
