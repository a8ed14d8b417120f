/*
 * Holds the decoded fields of a GLX single request that asks for a convolution filter image: the
 * target, format, type and a swap-bytes flag, on top of the client index, sequence number and
 * context tag kept by the base class. The constructor fixes the opcode and stores each value in a
 * final field. createRealRequest hands this object to the command that carries out the request,
 * and traceExtensionRequestData prints the same fields after the base trace. equals and hashCode
 * start from the base class result and add all four fields, so two requests match only when all of
 * them agree.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetConvolutionFilterSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetConvolutionFilter extends RawGLXTaggedRequest
{
    @CARD32
    public final int target;

    @CARD32
    public final int format;

    @CARD32
    public final int type;

    @ENUM(XBoolean.class)
    public final byte swapBytes;


    /**
     * Static, so it holds no per-instance value and takes no part in equals or hashCode; only its
     * annotation carries meaning.
     */
    @PAD8(3)
    private static final int pad = 0;

    //------------------------------------------------------------------------
    public RawGLsop_GetConvolutionFilter(int clientIndex, long sequenceNumber, int tag,
                                         int target,
                                         int format,
                                         int type,
                                         byte swapBytes)
    {
        // The opcode is fixed here, so this class can never be built with a different opcode.
        super(clientIndex, GLXOpCode.X_GLsop_GetConvolutionFilter, sequenceNumber, tag);
        this.target = target;
        this.format = format;
        this.type = type;
        this.swapBytes = swapBytes;
    }

    @Override
    @NotNull
    public Request createRealRequest(Client client)
    {
        // Passes this raw object itself rather than copies of its fields, so the command reads the
        // parameters straight from it.
        return new GLGetConvolutionFilterSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetConvolutionFilter");
        protocolDebugBuilder.hexInt("target", target);
        protocolDebugBuilder.hexInt("format", format);
        protocolDebugBuilder.hexInt("type", type);
        // The flag is printed through the XBoolean enumeration rather than as a bare byte.
        protocolDebugBuilder.enumeration("swapBytes", swapBytes, XBoolean.class);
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

        RawGLsop_GetConvolutionFilter that = (RawGLsop_GetConvolutionFilter) o;

        return ((format == that.format)
                && (swapBytes == that.swapBytes)
                && (target == that.target)
                && (type == that.type));
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = (31 * result) + target;
        result = (31 * result) + format;
        result = (31 * result) + type;
        // Widening a byte to int sign-extends it, so 0x01 adds 1 but 0xFF adds -1; the
        // multiplications by 31 may wrap on overflow, which int arithmetic permits.
        result = (31 * result) + (int) swapBytes;
        return result;
    }
}
