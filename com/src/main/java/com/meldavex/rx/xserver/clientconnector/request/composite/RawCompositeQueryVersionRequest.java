/*
 * Holds a Composite QueryVersion request decoded from a client, whose payload is a major and a
 * minor version number, alongside the base request's client index, sequence number and opcodes.
 * equals and hashCode add both numbers to the superclass comparison. createRealRequest gives the
 * object and Client to CompositeQueryVersionRequest, and tracing prints both versions as decimals
 * under fixed labels.
 */
package com.meldavex.rx.xserver.clientconnector.request.composite;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCompositeQueryVersionRequest extends RawExtensionRequest<CompositeOpCode> {
    /**
     * Both CARD32 values are kept in signed ints, so any value from 2^31 upward reads as negative
     * in Java; equals compares the raw bits, so such values still match exactly.
     */
    @AUTO_CACHE @CARD32 public final int majorVersion;
    @AUTO_CACHE @CARD32 public final int minorVersion;

    public RawCompositeQueryVersionRequest(int clientIndex, long sequenceNumber, int majorVersion, int minorVersion) {
        super(clientIndex, OpCode.COMPOSITE, CompositeOpCode.CompositeQueryVersion, sequenceNumber);
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawCompositeQueryVersionRequest that = (RawCompositeQueryVersionRequest) o;
        return majorVersion == that.majorVersion && minorVersion == that.minorVersion;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Adds the version ints directly: with base hash 0, major 1 and minor 2, the result is
        // 31*(31*0 + 1) + 2 = 33, and overflow wraps silently.
        result = 31 * result + majorVersion;
        result = 31 * result + minorVersion;
        return result;
    }

    @NotNull
    @Override
    public CompositeQueryVersionRequest createRealRequest(Client client) {
        // The real request gets the raw version fields through this object together with the
        // Client.
        return new CompositeQueryVersionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The labels major-version and minor-version are what appear in the trace, and decimal
        // receives the int exactly as stored.
        protocolDebugBuilder.decimal("major-version", majorVersion);
        protocolDebugBuilder.decimal("minor-version", minorVersion);
    }
}
