/*
 * Holds a GLX MakeCurrent request naming a drawable, a context and the previous context tag, and
 * converts it into a GLXMakeCurrentRequest for the client. Unlike MakeContextCurrent, it has one
 * drawable and carries the old tag as a plain field on an untagged extension request. equals and
 * hashCode cover the base fields plus all three values, and tracing prints the ids and then the
 * old tag.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXMakeCurrentRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXMakeCurrentRequest extends RawExtensionRequest<GLXOpCode>
{
    @NotNull
    public final RawGLX_DRAWABLE did;
    @NotNull
    public final RawGLX_CONTEXT cid;
    @CARD32
    public final int oldTag;

    public RawGLXMakeCurrentRequest(int clientIndex, long sequenceNumber, @NotNull RawGLX_DRAWABLE did, @NotNull RawGLX_CONTEXT cid, int oldTag)
    {
        super(clientIndex, OpCode.GLX, GLXOpCode.GLX_MakeCurrent, sequenceNumber);
        this.did = did;
        this.cid = cid;
        this.oldTag = oldTag;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;
        RawGLXMakeCurrentRequest that = (RawGLXMakeCurrentRequest)o;
        // oldTag is compared first because an int comparison is cheaper than calling equals on the
        // two id objects.
        return oldTag == that.oldTag && cid.equals(that.cid) && did.equals(that.did);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + did.hashCode();
        result = 31 * result + cid.hashCode();
        // The int tag is added as is, so its sign from the unsigned storage does not matter for
        // hashing.
        result = 31 * result + oldTag;
        return result;
    }

    @Override
    @NotNull
    public GLXMakeCurrentRequest createRealRequest(Client client)
    {
        return new GLXMakeCurrentRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        did.debugString(protocolDebugBuilder);
        cid.debugString(protocolDebugBuilder);
        // Hex output shows the tag's raw 32 bits, so a stored -1 reads as FFFFFFFF rather than as
        // a negative number.
        protocolDebugBuilder.hexInt("old tag", oldTag);
    }
}
