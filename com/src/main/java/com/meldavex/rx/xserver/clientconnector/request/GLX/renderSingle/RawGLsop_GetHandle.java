/*
 * Wraps a data object that holds the parameters of a GLX single request for a handle, under an
 * opcode constant named with an ARB suffix. The base class keeps the client index, sequence number
 * and context tag. createRealRequest passes this request to its command. Tracing, equals and
 * hashCode each add the data object's own results to the base class behaviour.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetHandle;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetHandleSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLsop_GetHandle extends RawGLXTaggedRequest
{
    @NotNull
    public final RawGL_GetHandle data;

    //------------------------------------------------------------------------
    public RawGLsop_GetHandle(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_GetHandle data)
    {
        super(clientIndex, GLXOpCode.X_GLsop_GetHandleARB, sequenceNumber, tag);
        // Must not be null, because every later method calls it without checking.
        this.data = data;
    }

    @Override
    @NotNull
    public Request createRealRequest(Client client)
    {
        return new GLGetHandleSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);

        // No label is written first, so the trace shows only the base output and what debugString
        // adds.
        data.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(Object o)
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

        RawGLsop_GetHandle that = (RawGLsop_GetHandle) o;

        // The match depends on the data class's equals once the base class fields have matched.
        return data.equals(that.data);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = (31 * result) + data.hashCode();
        return result;
    }
}
