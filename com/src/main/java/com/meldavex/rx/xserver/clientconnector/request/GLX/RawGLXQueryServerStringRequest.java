/*
 * Holds a GLX QueryServerString request: a screen from RawGLXScreenRequest plus a numeric name
 * that picks which server string is wanted. createRealRequest turns it into a
 * GLXQueryServerStringRequest. equals and hashCode add the name to the base class's comparison,
 * and tracing prints the screen data first and then the name as a GLXQueryServerStringState
 * constant.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXQueryServerStringRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXQueryServerStringState;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXQueryServerStringRequest extends RawGLXScreenRequest
{
    @CARD32
    public final int name;

    public RawGLXQueryServerStringRequest(int clientIndex, long sequenceNumber, int screen, int name)
    {
        super(clientIndex, GLXOpCode.GLX_QueryServerString, sequenceNumber, screen);
        this.name = name;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;
        RawGLXQueryServerStringRequest that = (RawGLXQueryServerStringRequest)o;
        // A plain int comparison is enough, since equal unsigned values have equal bit patterns.
        return name == that.name;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // For example, with a base hash h and name 2, the result is 31h + 2.
        result = 31 * result + name;
        return result;
    }

    @Override
    @NotNull
    public GLXQueryServerStringRequest createRealRequest(Client client)
    {
        return new GLXQueryServerStringRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);
        // The name is printed as an enumeration against GLXQueryServerStringState rather than as a
        // raw number.
        protocolDebugBuilder.enumeration("name", name, GLXQueryServerStringState.class);
    }

    @Override
    public boolean isQuery()
    {
        // Always true for this request type.
        return true;
    }
}
