/*
 * Carries the target and parameter name of a GLX single request that reads convolution parameters
 * as integers. It mirrors the float form in structure and differs only in its opcode and the
 * command it creates. The constructor fixes the opcode, and the base class keeps the client index,
 * sequence number and context tag. createRealRequest passes this object on, tracing prints both
 * fields in hex, and equals and hashCode fold both fields into the base class results.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetConvolutionParameterivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetConvolutionParameteriv extends RawGLXTaggedRequest
{
    @CARD32
    public final int target;

    @CARD32
    public final int pname;

    //------------------------------------------------------------------------
    public RawGLsop_GetConvolutionParameteriv(int clientIndex, long sequenceNumber, int tag,
                                              int target,
                                              int pname)
    {
        // This opcode is what tells this request apart from the float variant, whose fields are
        // the same.
        super(clientIndex, GLXOpCode.X_GLsop_GetConvolutionParameteriv, sequenceNumber, tag);
        this.target = target;
        this.pname = pname;
    }

    @Override
    @NotNull
    public Request createRealRequest(Client client)
    {
        return new GLGetConvolutionParameterivSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);

        // The base class output comes first, then this label and the two hex values.
        protocolDebugBuilder.label("glGetConvolutionParameteriv");
        protocolDebugBuilder.hexInt("target", target);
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

        RawGLsop_GetConvolutionParameteriv that = (RawGLsop_GetConvolutionParameteriv) o;

        // Reached only once the class and base class checks have passed; both fields must match,
        // in either order of comparison.
        return ((pname == that.pname)
                && (target == that.target));
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // With a base hash of 4, target 2 and pname 5, this gives 31*4+2 = 126, and the next line
        // gives 31*126+5 = 3911.
        result = (31 * result) + target;
        result = (31 * result) + pname;
        return result;
    }
}
