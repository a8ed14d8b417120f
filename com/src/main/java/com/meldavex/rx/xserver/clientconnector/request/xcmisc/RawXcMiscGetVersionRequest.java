/*
 * Holds one decoded XC-MISC version request carrying the client's major and minor numbers. The
 * superclass also holds the client index and sequence number. The constructor fixes the protocol
 * and XcMiscGetVersion opcodes. createRealRequest hands this object to the server-side request for
 * the requesting client, and traceExtensionRequestData prints both numbers in decimal. equals and
 * hashCode add the version fields on top of the superclass result.
 */
package com.meldavex.rx.xserver.clientconnector.request.xcmisc;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.extensions.xcmisc.request.XcMiscGetVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXcMiscGetVersionRequest extends RawExtensionRequest<XcMiscOpCode>
{
    @CARD16
    public final int major;

    @CARD16
    public final int minor;

    public RawXcMiscGetVersionRequest(int clientIndex, long sequenceNumber, int major, int minor)
    {
        // Callers never choose the opcodes, so any instance of this class is always a GetVersion
        // request.
        super(clientIndex, OpCode.XC_MISC, XcMiscOpCode.XcMiscGetVersion, sequenceNumber);

        this.major = major;
        this.minor = minor;
    }

    @SuppressWarnings("ObjectEquality")
    @Override
    public boolean equals(@Nullable final Object that)
    {
        if (this == that) {
            return true;
        } else if (that == null || getClass() != that.getClass()) {
            // getClass is used rather than instanceof, so only objects of exactly this class can
            // be equal.
            return false;
        } else if (!super.equals(that)) {
            return false;
        }

        final RawXcMiscGetVersionRequest thatRequest = (RawXcMiscGetVersionRequest) that;
        return major == thatRequest.major && minor == thatRequest.minor;
    }

    @Override
    public int hashCode()
    {
        // With a superclass hash of 0, major 1 and minor 1, the result is 31*(31*0+1)+1, which is
        // 32.
        int result = super.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    @NotNull
    @Override
    public Request createRealRequest(final Client requestingClient)
    {
        // The new request keeps this raw object, so its values come from these final fields.
        return new XcMiscGetVersionRequest(requestingClient, this);
    }
    
    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        protocolDebugBuilder.decimal("major", major);
        protocolDebugBuilder.decimal("minor", minor);
    }
}
