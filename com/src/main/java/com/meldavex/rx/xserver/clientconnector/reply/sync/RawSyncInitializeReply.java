/*
 * Holds the SYNC extension's reply to SyncInitialize: the major and minor version numbers, next to
 * the client index and sequence kept by the superclass. The class annotation ties it to the SYNC
 * major opcode and the SyncInitialize minor opcode. It also implements IQueryVersionReply, so code
 * that handles version replies in general reads the same two numbers through getMajor and getMinor
 * and gets this object back from getRawReply.
 */
package com.meldavex.rx.xserver.clientconnector.reply.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
    value = OpCode.SYNC, minorOpCodeClass =
    "com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode", minorOpcode = "SyncInitialize"
)
public class RawSyncInitializeReply
    extends
        RawSyncReply
    implements
        IQueryVersionReply
{
    @CARD8
    public final int            majorVersion;
    @CARD8
    public final int            minorVersion;
    /**
     * Static, so the padding marker adds no per-instance state and equals and hashCode never see
     * it; only the annotation records it.
     */
    @PAD8(22)
    private static final int pad = 0;

    public RawSyncInitializeReply(int clientIndex, long sequence, int majorVersion, int minorVersion)  {
        super(clientIndex, sequence);
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawSyncInitializeReply that = (RawSyncInitializeReply) obj;

        if (majorVersion != that.majorVersion) return false;
        return minorVersion == that.minorVersion;
    }

    @Override
    public int hashCode() {
        // Chains the superclass hash with both versions; with a superclass hash h, major 3 and
        // minor 1, the result is (31h+3)*31+1 = 961h+94.
        int result = super.hashCode();
        result = 31 * result + majorVersion;
        result = 31 * result + minorVersion;
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("major-version", majorVersion);
        t.decimal("minor-version", minorVersion);
    }

    @Override
    public SyncOpCode getMinorOpCode() {
        return SyncOpCode.SyncInitialize;
    }

    @Override
    public final int getMajor() {
        return majorVersion;
    }

    @Override
    public final int getMinor() {
        return minorVersion;
    }

    @Override
    public final RawReply getRawReply() {
        // Returns this same object, so callers that hold only the interface get back the reply
        // itself.
        return this;
    }
}
