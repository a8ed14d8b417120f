/*
 * Holds a GLX_CopyContext request made of two context ids, a bit mask and a tag, with value
 * equality and hashing across all four. It converts to a GLXCopyContextRequest for a given Client.
 * Its trace lists both contexts, then the mask in hex and the tag in decimal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXCopyContextRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXCopyContextRequest extends RawExtensionRequest<GLXOpCode>
{
    @NotNull
    final public RawGLX_CONTEXT sid;
    @NotNull
    final public RawGLX_CONTEXT did;
    /**
     * CARD32 values are kept in a Java int, so anything above 2147483647 appears negative here,
     * while equality and hashing still work bit for bit.
     */
    @CARD32
    final public int bits;
    @CARD32
    final public int tag;

    public RawGLXCopyContextRequest(int clientIndex, long sequenceNumber, @NotNull RawGLX_CONTEXT sid, @NotNull RawGLX_CONTEXT did, int bits, int tag)
    {
        super(clientIndex, OpCode.GLX, GLXOpCode.GLX_CopyContext, sequenceNumber);
        this.sid = sid;
        this.did = did;
        this.bits = bits;
        this.tag = tag;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final RawGLXCopyContextRequest that = (RawGLXCopyContextRequest)o;
        // Because && short-circuits, the two int fields settle most mismatches before either
        // context's equals runs.
        return bits == that.bits && tag == that.tag && did.equals(that.did) && sid.equals(that.sid);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // sid and did are folded in a fixed order, so swapping the two contexts usually changes
        // the hash, just as equals treats the swapped pair as a different request.
        result = 31 * result + sid.hashCode();
        result = 31 * result + did.hashCode();
        result = 31 * result + bits;
        result = 31 * result + tag;
        return result;
    }

    @NotNull
    @Override
    public GLXCopyContextRequest createRealRequest(Client client)
    {
        return new GLXCopyContextRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        sid.debugString(protocolDebugBuilder);
        did.debugString(protocolDebugBuilder);

        protocolDebugBuilder.hexInt("mask", bits);
        protocolDebugBuilder.decimal("tag", tag);
    }
}
