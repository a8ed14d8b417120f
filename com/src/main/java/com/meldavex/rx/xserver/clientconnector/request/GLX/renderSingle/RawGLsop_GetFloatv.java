/*
 * Holds the parameter name of a GLX single request that reads state as float values. The
 * constructor fixes the opcode, and the base class keeps the client index, sequence number and
 * context tag. createRealRequest passes this object to the float query command. Tracing prints the
 * parameter by symbolic name when one is known, and equals and hashCode add pname to the base
 * class results.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetFloatvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetFloatv extends RawGLXTaggedRequest
{
    @CARD32
    public final int pname;

    //------------------------------------------------------------------------
    public RawGLsop_GetFloatv(int clientIndex, long sequenceNumber, int tag, int pname)
    {
        super(clientIndex, GLXOpCode.X_GLsop_GetFloatv, sequenceNumber, tag);
        this.pname = pname;
    }

    @Override
    @NotNull
    public Request createRealRequest(Client client)
    {
        return new GLGetFloatvSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetFloatv");

        // The lookup may return null for a value it has no name for, and the branch below then
        // falls back to hex, so every pname appears in the trace either way.
        String pnameName = GLConstants.findName(pname);
        if (pnameName == null)
            {
                protocolDebugBuilder.hexInt("pname", pname);
            }
        else
            {
                // A name is printed in place of the number, so the raw value is not shown when a
                // name was found.
                protocolDebugBuilder.string("pname", pnameName);
            }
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

        RawGLsop_GetFloatv that = (RawGLsop_GetFloatv) o;

        // Only pname is compared here; the rest of the equality comes from the base class check
        // above.
        return (pname == that.pname);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // With a base hash of 2 and pname 9, the result is 31*2+9 = 71.
        result = (31 * result) + pname;
        return result;
    }
}
