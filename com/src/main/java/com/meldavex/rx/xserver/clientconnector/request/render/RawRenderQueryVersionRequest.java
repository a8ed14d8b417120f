/*
 * Keeps a RENDER QueryVersion request as read from a client: the major and minor numbers it sends.
 * The constructor sets the RENDER major opcode and the QueryVersion minor opcode, and
 * createRealRequest turns the record into the server-side request for a Client. equals and
 * hashCode compare both numbers. Unlike the other query requests, it does not override isQuery.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.request.RenderQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderQueryVersion request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderQueryVersionRequest extends RawExtensionRequest<RenderOpCode> {

    /**
     * CARD32 held in a signed int, so a sent value above 2147483647 is negative in Java; the same
     * holds for minor.
     */
    @CARD32 public final int major;

    @CARD32 public final int minor;

    public RawRenderQueryVersionRequest(int clientIndex, long sequenceNumber, int major, int minor) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.QueryVersion, sequenceNumber);

        this.major = major;
        this.minor = minor;
    }

    @NotNull
    @Override
    public RenderQueryVersionRequest createRealRequest(Client client) {
        return new RenderQueryVersionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Both numbers are traced as decimals, major first.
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

        RawRenderQueryVersionRequest that = (RawRenderQueryVersionRequest) o;

        // Both numbers must match; a request with the same major and a different minor is unequal.
        return major == that.major
                && minor == that.minor;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // major and minor enter as raw ints: a base hash of 0, a major of 0 and a minor of 11 give
        // 31*(31*0+0)+11 = 11.
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }
}
