/*
 * Holds a GLX QueryVersion request carrying the major and minor version numbers sent by the
 * client, and converts it into a GLXQueryVersionRequest. equals and hashCode combine the base
 * fields with both numbers, and tracing prints them in decimal. The request builds directly on
 * RawExtensionRequest with the GLX major opcode and has no screen or tag.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXQueryVersionRequest extends RawExtensionRequest<GLXOpCode>
{
    @CARD32
    public final int major;
    @CARD32
    public final int minor;

    public RawGLXQueryVersionRequest(int clientIndex, long sequenceNumber, int major, int minor)
    {
        super(clientIndex, OpCode.GLX, GLXOpCode.GLX_QueryVersion, sequenceNumber);
        this.major = major;
        this.minor = minor;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;
        RawGLXQueryVersionRequest that = (RawGLXQueryVersionRequest)o;
        // Both numbers must match, so version 1.4 differs from 4.1 even though the same digits
        // appear.
        return major == that.major && minor == that.minor;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Order matters: with base hash h, major 1 and minor 4 give 961h + 35, while major 4 and
        // minor 1 give 961h + 125.
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    @NotNull
    public GLXQueryVersionRequest createRealRequest(Client client)
    {
        return new GLXQueryVersionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Printed in decimal, unlike the hex tags of MakeCurrent, since these are version numbers.
        protocolDebugBuilder.decimal("major", major);
        protocolDebugBuilder.decimal("minor", minor);
    }

}
