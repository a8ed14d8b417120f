package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSETofRRSelectMask;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRSelectInputRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the window and event-mask set of a RandR RRSelectInput request from one client.
 */
public class RawRRSelectInputRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull
    public final RawWINDOW window;
    @NotNull
    public final RawSETofRRSelectMask enable;
    @PAD16
    public static final int pad = 0;

    /**
     * @param clientIndex    Index of the client to which the raw request object belongs.
     * @param sequenceNumber Sequence number of the request from that client.
     * @param window         See {@link RawWINDOW}.
     * @param enable         See {@link RawSETofRRSelectMask}.
     */
    public RawRRSelectInputRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawWINDOW window,
            @NotNull final RawSETofRRSelectMask enable) {
        // The fixed minor opcode identifies RRSelectInput. Window and enable mask are the only
        // fields beyond the superclass.
        super(clientIndex, OpCode.RANDR, RandROpCode.RRSelectInput, sequenceNumber);

        this.window = window;
        this.enable = enable;
    }

    @Override public boolean equals(final Object obj) {
        // Check if the specified object refers to this object.
        if (this == obj)
            return true;
        // Check parent.
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj))
            return false;

        // All checks passed, let's cast to our class and compare member variables.
        final RawRRSelectInputRequest that = (RawRRSelectInputRequest) obj;

        // The check order differs from hashCode's order but does not change the result. The static
        // pad field is never compared.
        return this.enable.equals(that.enable) && this.window.equals(that.window);
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.window.hashCode();
        result = 31 * result + this.enable.hashCode();
        // Mixes in exactly the two fields equals compares, so equal requests hash alike.
        return result;
    }

    @Override protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        this.window.debugString(protocolDebugBuilder);
        // The mask is traced under the explicit label "enable" after the window.
        this.enable.debugString(protocolDebugBuilder, "enable");
    }

    @Nullable @Override public Request createRealRequest(final Client client) {
        return new RRSelectInputRequest(client, this);
    }
}
