/*
 * Holds a tagged GLX MakeContextCurrent request: a draw drawable, a read drawable and a context,
 * plus a tag handled by RawGLXTaggedRequest. createRealRequest wraps it as a
 * GLXMakeContextCurrentRequest. equals, hashCode and tracing each start with the base class and
 * then add the three ids, so the tag and base fields count alongside them.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXMakeContextCurrentRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXMakeContextCurrentRequest extends RawGLXTaggedRequest
{
    @NotNull
    public final RawGLX_DRAWABLE draw;
    @NotNull
    public final RawGLX_DRAWABLE readDraw;
    @NotNull
    public final RawGLX_CONTEXT context;

    public RawGLXMakeContextCurrentRequest(int clientIndex, long sequenceNumber, int tag, @NotNull RawGLX_DRAWABLE draw, @NotNull RawGLX_DRAWABLE readDraw, @NotNull RawGLX_CONTEXT context)
    {
        // No major opcode is passed here, unlike the classes built directly on
        // RawExtensionRequest; the tagged base class takes the tag instead.
        super(clientIndex, GLXOpCode.GLX_MakeContextCurrent, sequenceNumber, tag);
        this.draw = draw;
        this.readDraw = readDraw;
        this.context = context;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;
        RawGLXMakeContextCurrentRequest that = (RawGLXMakeContextCurrentRequest)o;
        // The && order only changes which mismatch ends the check first; all three ids must match
        // for equality.
        return context.equals(that.context) && draw.equals(that.draw) && readDraw.equals(that.readDraw);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The fields are mixed in the fixed order draw, readDraw, context, so swapping draw and
        // readDraw between two requests usually gives a different hash.
        result = 31 * result + draw.hashCode();
        result = 31 * result + readDraw.hashCode();
        result = 31 * result + context.hashCode();
        return result;
    }

    @Override
    @NotNull
    public GLXMakeContextCurrentRequest createRealRequest(Client client)
    {
        return new GLXMakeContextCurrentRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Base output comes first, then draw, readDraw and context in field order, so a dump lists
        // the tag-level data before the ids.
        super.traceExtensionRequestData(protocolDebugBuilder);
        draw.debugString(protocolDebugBuilder);
        readDraw.debugString(protocolDebugBuilder);
        context.debugString(protocolDebugBuilder);
    }
}
