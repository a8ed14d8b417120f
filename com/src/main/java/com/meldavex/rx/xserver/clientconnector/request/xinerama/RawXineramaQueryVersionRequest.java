/*
 * Holds the two 16-bit version numbers a client sends when it asks for the Xinerama version, and
 * always tags itself with the Xinerama major opcode and the XineramaQueryVersion minor opcode.
 * createRealRequest turns it into the server-side request for one client. The trace hook writes
 * both numbers in decimal, and equals and hashCode add them to the superclass's own comparison and
 * hash.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinerama;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.extensions.xinerama.request.XineramaQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XineramaQueryVersion request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXineramaQueryVersionRequest extends RawExtensionRequest<XineramaOpCode> {

    @CARD16 public final int major;

    @CARD16 public final int minor;

    /**
     * The client index and sequence number go up with fixed opcodes, so an instance is labelled a
     * Xinerama version query whatever numbers it carries.
     */
    public RawXineramaQueryVersionRequest(int clientIndex, long sequenceNumber, int major, int minor) {
        super(clientIndex, OpCode.XINERAMA, XineramaOpCode.XineramaQueryVersion, sequenceNumber);

        this.major = major;
        this.minor = minor;
    }

    @NotNull
    @Override
    public XineramaQueryVersionRequest createRealRequest(Client client) {
        return new XineramaQueryVersionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("major", major);
        t.decimal("minor", minor);
    }


    /**
     * Two requests match only when they are of exactly the same class, the superclass comparison
     * succeeds and both version numbers are equal.
     */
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

        RawXineramaQueryVersionRequest that = (RawXineramaQueryVersionRequest) o;

        return major == that.major
                && minor == that.minor;
    }

    /**
     * Starts from the superclass hash and folds in each field with multiplier 31; with a base hash
     * h, major 2 and minor 0 this gives 31*(31*h+2)+0 = 961h+62.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }
}
