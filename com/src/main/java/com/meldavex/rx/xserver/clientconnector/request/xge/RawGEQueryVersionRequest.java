/*
 * Holds one decoded GEQueryVersion request, carrying the client's major and minor version as
 * unsigned 16-bit values. The constructor fixes the GENERIC_EVENT major opcode and the
 * GEQueryVersion minor opcode in the base class. createRealRequest passes this record to the
 * Client-bound server request, which reads the two public fields. Tracing, equality and hashing
 * cover both numbers.
 */
package com.meldavex.rx.xserver.clientconnector.request.xge;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xge.protocol.XGenericEventOpCode;
import com.meldavex.rx.xserver.extensions.xge.request.GEQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GEQueryVersion request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGEQueryVersionRequest extends RawExtensionRequest<XGenericEventOpCode> {

    /**
     * An X11 CARD16 held in an int, so values up to 65535 fit without turning negative.
     */
    @CARD16 public final int major;

    @CARD16 public final int minor;

    public RawGEQueryVersionRequest(int clientIndex, long sequenceNumber, int major, int minor) {
        // Unlike the XFixes and Xinerama requests, this one uses the GENERIC_EVENT major opcode.
        super(clientIndex, OpCode.GENERIC_EVENT, XGenericEventOpCode.GEQueryVersion, sequenceNumber);

        this.major = major;
        this.minor = minor;
    }

    @NotNull
    @Override
    public GEQueryVersionRequest createRealRequest(Client client) {
        return new GEQueryVersionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Each version is traced as its own decimal entry, major first.
        t.decimal("major", major);
        t.decimal("minor", minor);
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGEQueryVersionRequest that = (RawGEQueryVersionRequest) o;

        // Both numbers must match; 1.0 and 0.1 are distinct because major and minor are compared
        // separately.
        return major == that.major
                && minor == that.minor;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With values at most 65535, each addition stays small, and the running hash wraps on int
        // overflow without error.
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }
}
