/*
 * Reply for the plain RandR GetScreenResources request. Its entire payload is a shared
 * RawScreenResourcesReply, and debugging, equality and hashing are all delegated to that one
 * object. Apart from this reply reporting RRGetScreenResources as its minor opcode, it matches the
 * GetScreenResourcesCurrent reply field for field.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawScreenResourcesReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
        value = OpCode.RANDR,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode",
        minorOpcode = "RRGetScreenResources")
public class RawRRGetScreenResourcesReply extends RawRandRReply {

    @NotNull
    public final RawScreenResourcesReply replyData;

    /**
     * Stores the body reference without copying it. A null body would make the debug, equals and
     * hashCode calls throw.
     */
    public RawRRGetScreenResourcesReply(int clientIndex, long sequence, @NotNull RawScreenResourcesReply replyData) {
        super(clientIndex, sequence);
        this.replyData = replyData;
    }

    @Nullable
    @Override
    public RandROpCode getMinorOpCode() {
        return RandROpCode.RRGetScreenResources;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        replyData.debugString(t);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRRGetScreenResourcesReply that = (RawRRGetScreenResourcesReply) o;

        return replyData.equals(that.replyData);
    }

    /**
     * Combines the superclass hash with the body's hash, matching the two checks in equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + replyData.hashCode();
        return result;
    }
}
