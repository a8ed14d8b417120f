/*
 * Holds a Composite RedirectWindow request decoded from a client: one window id and an update mode
 * kept as an int, plus the base request's client index, sequence number and opcodes. The
 * constructor pins the RedirectWindow minor opcode. equals and hashCode add both fields to the
 * superclass comparison. createRealRequest builds a CompositeRedirectWindowRequest from the object
 * and Client, and tracing writes the window, then the update value rendered through
 * CompositeUpdateType.
 */
package com.meldavex.rx.xserver.clientconnector.request.composite;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeRedirectWindowRequest;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCompositeRedirectWindowRequest extends RawExtensionRequest<CompositeOpCode> {
    @NotNull public final RawWINDOW window;
    /**
     * Stored as an int tagged with CompositeUpdateType rather than as the enum itself; no range
     * check happens here, so an out-of-range value from the client is kept as is.
     */
    @ENUM(CompositeUpdateType.class) public final int update;
    /**
     * A static constant with a padding count of 3 after update, so it takes no space in instances
     * and is ignored by equals and hashCode.
     */
    @PAD8(3) private static final int pad = 0;

    public RawCompositeRedirectWindowRequest(
            int           clientIndex,
            long          sequenceNumber,
            @NotNull RawWINDOW window,
            int           update)
    {
        super(clientIndex, OpCode.COMPOSITE, CompositeOpCode.CompositeRedirectWindow, sequenceNumber);
        this.window = window;
        this.update = update;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawCompositeRedirectWindowRequest that = (RawCompositeRedirectWindowRequest) o;
        return update == that.update && window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        // With base hash h, window hash w and update u, the result is 31*(31*h + w) + u; for
        // example, h=1, w=0 and u=2 give 963.
        result = 31 * result + update;
        return result;
    }

    @NotNull
    @Override
    public CompositeRedirectWindowRequest createRealRequest(Client client) {
        // The real request receives this raw object and the Client, and reads window and update
        // from the raw form.
        return new CompositeRedirectWindowRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        window.debugString(protocolDebugBuilder);
        // The enum class goes to the builder alongside the raw int, so the trace can render the
        // update against CompositeUpdateType.
        protocolDebugBuilder.enumeration("update", update, CompositeUpdateType.class);
    }
}
