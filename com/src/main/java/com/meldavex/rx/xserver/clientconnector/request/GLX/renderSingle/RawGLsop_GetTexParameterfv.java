/*
 * Holds one decoded glGetTexParameterfv single request: a texture target and a parameter name, on
 * top of the client index, sequence number and context tag kept by RawGLXTaggedRequest.
 * createRealRequest hands it with the client to a GLGetTexParameterfvSingleCmd.
 * traceExtensionRequestData prints both values in hex after the base fields. equals and hashCode
 * compare two decodings by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetTexParameterfvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetTexParameterfv extends RawGLXTaggedRequest
{
    @CARD32 public final int target;
    @CARD32 public final int pname;

    public RawGLsop_GetTexParameterfv(int clientIndex, long sequenceNumber, int tag, int target, int pname)
    {
        // Fixing the opcode here ties each instance to this one GLX operation.
        super(clientIndex, GLXOpCode.X_GLsop_GetTexParameterfv, sequenceNumber, tag);
        this.target = target;
        this.pname = pname;
    }

    @Override
    public @NotNull
    Request createRealRequest(Client client)
    {
        // The command receives this object, not copies, so it reads the same final target and
        // pname.
        return new GLGetTexParameterfvSingleCmd(client,this);
    }

    @Override
    public void traceExtensionRequestData(final @NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetTexParameterfv");
        protocolDebugBuilder.hexInt("target",this.target);
        protocolDebugBuilder.hexInt("pname",this.pname);
    }



    @Override
    public boolean equals(final @Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // getClass excludes subclasses and sibling requests from equality even when tag, target
        // and pname match.
        if (!super.equals(o)) return false;

        final RawGLsop_GetTexParameterfv that = (RawGLsop_GetTexParameterfv)o;

        if (pname != that.pname) return false;
        if (target != that.target) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Example: super hash 1, target 2, pname 3 gives 33, then 31*33+3 = 1026; overflow wraps
        // silently.
        result = 31 * result + target;
        result = 31 * result + pname;
        return result;
    }
}
