/*
 * Represents a GLX single request for the current GL error. Apart from the base fields, its only
 * payload is an int array of trailing words. The constructor fixes the opcode and keeps the array.
 * createRealRequest passes this object to the command, tracing prints only the base output, and
 * equals and hashCode compare the array by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetErrorSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetError extends RawGLXTaggedRequest
{
    /**
     * The count expression takes a length and subtracts two, never going below zero: a length of 5
     * gives 3 entries, and lengths of 2, 1 or 0 give none.
     */
    @OBJECT_ARRAY(value = "Math.max(0, that.length - 2)", rawType = WireTypeEnum.INT32)
    public final int[] filler;

    //------------------------------------------------------------------------
    public RawGLsop_GetError(int clientIndex, long sequenceNumber, int tag, int[] filler)
    {
        super(clientIndex, GLXOpCode.X_GLsop_GetError, sequenceNumber, tag);
        // The array reference is stored as given, so any later change the caller makes to it shows
        // through equals and hashCode.
        this.filler = filler;
    }

    @Override
    @NotNull
    public Request createRealRequest(Client client)
    {
        return new GLGetErrorSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Only the base trace is written; the filler words are never printed.
        super.traceExtensionRequestData(protocolDebugBuilder);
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

        RawGLsop_GetError that = (RawGLsop_GetError) o;

        // Arrays.equals compares element by element, and two null arrays count as equal.
        return Arrays.equals(filler, that.filler);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Arrays.hashCode returns 0 for a null array, so a null filler still hashes without error.
        result = (31 * result) + Arrays.hashCode(filler);
        return result;
    }
}
