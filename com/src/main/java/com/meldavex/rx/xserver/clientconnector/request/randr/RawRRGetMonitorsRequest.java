/*
 * Holds the decoded fields of a RandR GetMonitors request from one client, tagged with that
 * client's index and sequence number, and hands them to a server-side RRGetMonitorsRequest through
 * createRealRequest. The parent RawExtensionRequest receives the RANDR major opcode and the
 * RRGetMonitors minor opcode. This class extends the parent's equals, hashCode and tracing with
 * the window.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetMonitorsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawRRGetMonitorsRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull
    public final RawWINDOW window;
    /**
     * Whether only active monitors are wanted, stored as an int whose values are interpreted
     * through the XBoolean enumeration rather than as a Java boolean.
     */
    @ENUM(XBoolean.class)
    public final int getActive;
    /**
     * Both padding fields are fixed at 0, and their annotations record their widths: one 8-bit
     * card, then one 16-bit card.
     */
    @CARD8
    public final int pad0 = 0;
    @CARD16
    public final int pad1 = 0;

    public RawRRGetMonitorsRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawWINDOW window, final int getActive) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetMonitors, sequenceNumber);
        this.window = window;
        this.getActive = getActive;
    }

    /**
     * Accepts padding values so the parameter list matches the full field list, but discards them,
     * because both pad fields are always 0.
     */
    public RawRRGetMonitorsRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawWINDOW window, final int getActive, final int pad0, final int pad1) {
        this(clientIndex, sequenceNumber, window, getActive);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRRGetMonitorsRequest that = (RawRRGetMonitorsRequest) o;

        return this.window.equals(that.window);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.window.hashCode();
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        this.window.debugString(protocolDebugBuilder);
    }

    @Override
    @Nullable
    public Request createRealRequest(final Client requestingClient) {
        // Passes this whole raw object to the server-side request, which gets its data from it.
        // The method is annotated as nullable, but this body always builds and returns a new
        // object.
        return new RRGetMonitorsRequest(requestingClient, this);
    }
}
