/*
 * Wraps a separate data object that holds the parameters of a GLX single request that reads
 * framebuffer attachment parameters as integers. The constructor fixes the opcode and keeps that
 * object. createRealRequest passes this request to its command. Tracing, equals and hashCode all
 * delegate to the data object after the base class has been handled.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetFramebufferAttachmentParameteriv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetFramebufferAttachmentParameterivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetFramebufferAttachmentParameteriv extends RawGLXTaggedRequest
{
    /**
     * Must not be null, because equals, hashCode and the trace all call methods on it without a
     * check.
     */
    @NotNull
    public final RawGL_GetFramebufferAttachmentParameteriv data;

    //------------------------------------------------------------------------
    public RawGLsop_GetFramebufferAttachmentParameteriv(int clientIndex, long sequenceNumber, int tag,
                                                        @NotNull RawGL_GetFramebufferAttachmentParameteriv data)
    {
        super(clientIndex, GLXOpCode.X_GLsop_GetFramebufferAttachmentParameteriv, sequenceNumber, tag);
        this.data = data;
    }

    @Override
    @NotNull
    public Request createRealRequest(Client client)
    {
        // The command receives this wrapper, not the inner data object, and reaches the parameters
        // through the data field.
        return new GLGetFramebufferAttachmentParameterivSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetFramebufferAttachmentParameteriv");
        // The field output is left to the data object, so what the trace shows depends on that
        // class's debugString.
        data.debugString(protocolDebugBuilder);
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

        RawGLsop_GetFramebufferAttachmentParameteriv that = (RawGLsop_GetFramebufferAttachmentParameteriv) o;

        // Equality here rests entirely on the data class's own equals; if that class keeps the
        // default identity check, two separately decoded requests will not match.
        return data.equals(that.data);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // This stays consistent with equals only as long as the data class keeps its own equals
        // and hashCode in agreement.
        result = (31 * result) + data.hashCode();
        return result;
    }
}
