package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the client's RandR version numbers from an RRQueryVersion request, both as CARD32 values
 * held in signed ints.
 */
public class RawRRQueryVersionRequest extends RawExtensionRequest<RandROpCode> {
    /**
     * Major version of RandR protocol.
     */
    @CARD32
    public final int majorVersion;
    /**
     * Minor version of RandR protocol.
     */
    @CARD32
    public final int minorVersion;

    /**
     * @param clientIndex  Index of the client to which the raw request object belongs.
     * @param sequenceNumber Sequence number of the request from that client.
     * @param majorVersion Major version of RandR protocol.
     * @param minorVersion Minor version of RandR protocol.
     */
    public RawRRQueryVersionRequest(final int clientIndex, final long sequenceNumber, final int majorVersion,
            final int minorVersion) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRQueryVersion, sequenceNumber);

        // No range check: a CARD32 above Integer.MAX_VALUE is stored as a negative int.
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    @Override public boolean equals(final Object obj) {
        // Check if the specified object refers to this object.
        if (this == obj)
            return true;
        // Check parent.
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj))
            return false;

        // All checks passed, let's cast to our class and compare member variables.
        final RawRRQueryVersionRequest that = (RawRRQueryVersionRequest) obj;

        // Compares raw bits with ==, so it gives the right result even for values that read as
        // negative.
        return this.majorVersion == that.majorVersion && this.minorVersion == that.minorVersion;
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.majorVersion;
        // With a super hash of 0, major 1 and minor 5, the result is (0 * 31 + 1) * 31 + 5 = 36.
        result = 31 * result + this.minorVersion;
        return result;
    }

    @Override protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("major-version", this.majorVersion);
        // Passes the signed int as is. How a value above Integer.MAX_VALUE is printed depends on
        // ProtocolDebugBuilder.decimal.
        protocolDebugBuilder.decimal("minor-version", this.minorVersion);
    }

    @Nullable @Override public Request createRealRequest(final Client client) {
        return new RRQueryVersionRequest(client, this);
    }
}
