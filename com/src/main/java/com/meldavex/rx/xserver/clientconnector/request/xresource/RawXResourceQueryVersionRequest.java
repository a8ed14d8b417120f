/*
 * Holds the two numbers decoded from an X-Resource QueryVersion request and turns them into the
 * dispatchable XResourceQueryVersionRequest through createRealRequest. Equality and hashing add
 * both fields on top of the superclass's own comparison, so instances match only when the base
 * state and both numbers agree. traceExtensionRequestData writes both values in decimal for
 * protocol debugging.
 */
package com.meldavex.rx.xserver.clientconnector.request.xresource;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xresource.protocol.XResourceOpCode;
import com.meldavex.rx.xserver.extensions.xresource.request.XResourceQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXResourceQueryVersionRequest extends RawExtensionRequest<XResourceOpCode>
{
    /**
     * CARD16 values range from 0 to 65535, so an int holds every value without the sign problems a
     * short would have.
     */
    @CARD16
    public final int major;
    @CARD16
    public final int minor;

    public RawXResourceQueryVersionRequest(final int clientIndex,
                                        		    final long sequenceNumber,
                                            final int major,
                                            final int minor)
    {
        // The extension opcode and minor opcode are fixed here, so every instance identifies
        // itself as an XResourceQueryVersion request.
        super(clientIndex, OpCode.X_RESOURCE, XResourceOpCode.XResourceQueryVersion, sequenceNumber);
        this.major = major;
        this.minor = minor;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass comparison runs first, so instances that differ in base state never reach
        // the field checks.
        if (!super.equals(o)) return false;

        RawXResourceQueryVersionRequest that = (RawXResourceQueryVersionRequest) o;

        return major == that.major && minor == that.minor;
    }

    @Override
    public int hashCode()
    {
        // Each field is folded in with a multiplier of 31; for example, with a superclass hash h,
        // major 1 and minor 0, the result is (31*h + 1)*31 + 0 = 961h + 31.
        int result = super.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    @NotNull
    @Override
    public XResourceQueryVersionRequest createRealRequest(Client client) {
        // The real request receives this raw object and reads its version fields from it.
        return new XResourceQueryVersionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("major", major);
        protocolDebugBuilder.decimal("minor", minor);
    }
}
