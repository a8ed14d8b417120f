/*
 * Holds the two version numbers of a decoded XInput2 query-version request, along with the client
 * index and sequence number. The XINPUT major opcode and the XInput2QueryVersion minor opcode are
 * passed up to RawExtensionRequest. createRealRequest turns it into the server-side
 * XInput2QueryVersionRequest for a given client. equals and hashCode compare requests by value,
 * and traceExtensionRequestData prints both versions for protocol tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2QueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXInput2QueryVersionRequest extends RawExtensionRequest<XInputOpCode>
{
    @CARD16
    public final int majorVersion;

    @CARD16
    public final int minorVersion;

    public RawXInput2QueryVersionRequest(
        final int clientIndex,
        final long sequenceNumber,
        final int majorVersion,
        final int minorVersion)
    {
        // The opcode pair is fixed here, so callers only supply the per-request values.
        super(
            clientIndex,
            OpCode.XINPUT,
            XInputOpCode.XInput2QueryVersion,
            sequenceNumber);

        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }


    @Override
    @NotNull
    public XInput2QueryVersionRequest createRealRequest(final Client client)
    {
        return new XInput2QueryVersionRequest(client, this);
    }


    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // The superclass compares the base fields. The exact-class check above keeps a subclass
        // instance from ever matching.
        if (!super.equals(o))
            return false;

        final RawXInput2QueryVersionRequest that = (RawXInput2QueryVersionRequest) o;

        return this.majorVersion == that.majorVersion
               &&
               this.minorVersion == that.minorVersion;
    }


    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Fields are mixed in the same order equals uses them. For example, with base hash h and
        // versions 2 and 2, the result is (31h+2)*31+2 = 961h+64, and int overflow wraps silently.
        result = 31 * result + this.majorVersion;
        result = 31 * result + this.minorVersion;
        return result;
    }


    @Override
    public void traceExtensionRequestData(
            @NotNull final ProtocolDebugBuilder protocolDebugBuilder)
    {
        protocolDebugBuilder.decimal("major-version", this.majorVersion);
        protocolDebugBuilder.decimal("minor-version", this.minorVersion);
    }
}
