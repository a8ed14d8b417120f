/*
 * Holds the drawable and attribute-pair list that both belong to one kind of GLX request. The base
 * extension request is set up first with the GLX major opcode and a minor opcode chosen by the
 * subclass. Equality, hashing and trace output then cover these two fields on top of the
 * superclass's own state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RawGLXAttributesRequest extends RawExtensionRequest<GLXOpCode>
{
    @NotNull
    final public RawGLX_DRAWABLE glXDraw;
    @NotNull
    final public RawLISTofATTRIBUTE_PAIR attrs;

    protected RawGLXAttributesRequest(int clientIndex, GLXOpCode minorOpcode, long sequenceNumber,
                                      @NotNull RawGLX_DRAWABLE glXdraw, @NotNull RawLISTofATTRIBUTE_PAIR attrs)
    {
        // Every subclass is fixed to the GLX major opcode here, so the minor opcode is the only
        // opcode a subclass picks.
        super(clientIndex, OpCode.GLX, minorOpcode, sequenceNumber);
        this.glXDraw = glXdraw;
        this.attrs = attrs;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        // Because exact classes are compared, two different subclasses holding the same drawable
        // and attributes are never equal, even though they share these fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final RawGLXAttributesRequest that = (RawGLXAttributesRequest)o;
        return glXDraw.equals(that.glXDraw) && attrs.equals(that.attrs);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + glXDraw.hashCode();
        result = 31 * result + attrs.hashCode();
        return result;
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {
        // The drawable is written before the attributes, so traces list them in that order.
        glXDraw.debugString(protocolDebugBuilder);
        attrs.debugString(protocolDebugBuilder);
    }
}
