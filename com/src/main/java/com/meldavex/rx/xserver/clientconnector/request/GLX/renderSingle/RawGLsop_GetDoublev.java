/*
 * Holds the single parameter name of a GLX single request that reads state as double values, with
 * the opcode fixed by the constructor. The base class keeps the client index, sequence number and
 * context tag. createRealRequest hands this object to the command that performs the query. Tracing
 * adds the parameter name in hex, and equals and hashCode extend the base class results with it.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetDoublevSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetDoublev extends RawGLXTaggedRequest
{
    @CARD32
    public final int pname;

    //------------------------------------------------------------------------
    public RawGLsop_GetDoublev(int clientIndex, long sequenceNumber, int tag, int pname)
    {
        // The opcode is supplied here, so callers pass only the base values and pname.
        super(clientIndex, GLXOpCode.X_GLsop_GetDoublev, sequenceNumber, tag);
        this.pname = pname;
    }

    @Override
    @NotNull
    public Request createRealRequest(Client client)
    {
        return new GLGetDoublevSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetDoublev");
        // The name is printed only as a raw hex number, whereas the float variant first tries to
        // find a symbolic name.
        protocolDebugBuilder.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o)
            {
                return true;
            }
        if ((o == null) || (getClass() != o.getClass()))
            {
                return false;
            }
        if (! super.equals(o))
            {
                return false;
            }

        RawGLsop_GetDoublev that = (RawGLsop_GetDoublev) o;

        return (pname == that.pname);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // With a base hash of 10 and pname 3, the result is 31*10+3 = 313.
        result = (31 * result) + pname;
        return result;
    }
}
