/*
 * Holds one decoded XFixesQueryVersion request, carrying the client's major and minor version as
 * two unsigned 32-bit values. The constructor fixes the XFIXES major opcode and the
 * XFixesQueryVersion minor opcode in the base class. createRealRequest passes the whole record to
 * the Client-bound server request, which reads the two public fields. Tracing, equality and
 * hashing cover both numbers in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XFixesQueryVersion request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXFixesQueryVersionRequest extends RawExtensionRequest<XFixesOpCode> {

    /**
     * An X11 CARD32 held in a Java int, so values above 2147483647 are stored as negatives:
     * 0xFFFFFFFF becomes -1.
     */
    @CARD32 public final int majorVersion;

    @CARD32 public final int minorVersion;

    public RawXFixesQueryVersionRequest(int clientIndex, long sequenceNumber, int majorVersion, int minorVersion) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesQueryVersion, sequenceNumber);

        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    @NotNull
    @Override
    public XFixesQueryVersionRequest createRealRequest(Client client) {
        return new XFixesQueryVersionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // The stored int is passed unchanged, so an unsigned value above the int range reaches the
        // trace as its negative signed form.
        t.decimal("majorVersion", majorVersion);
        t.decimal("minorVersion", minorVersion);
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

        RawXFixesQueryVersionRequest that = (RawXFixesQueryVersionRequest) o;

        // Plain int comparison matches bit patterns, so it gives the right answer for unsigned
        // values even when they are stored as negatives.
        return majorVersion == that.majorVersion
                && minorVersion == that.minorVersion;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A version stored as a negative int simply adds a negative amount; int overflow in the
        // running hash wraps silently.
        result = 31 * result + majorVersion;
        result = 31 * result + minorVersion;
        return result;
    }
}
