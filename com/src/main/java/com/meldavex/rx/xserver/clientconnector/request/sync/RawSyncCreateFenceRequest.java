/*
 * Holds the decoded fields of a SYNC extension CreateFence request: a drawable id, a new fence id
 * and a triggered flag. createRealRequest wraps it with the client in a SyncCreateFenceRequest;
 * traceExtensionRequestData prints the drawable, the fence and the flag in that order. equals and
 * hashCode combine the base request with all three instance fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.sync.request.SyncCreateFenceRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawSyncCreateFenceRequest extends RawExtensionRequest<SyncOpCode> {
    @NotNull
    public final RawDRAWABLE drawableId;

    @NotNull
    public final RawFENCE fenceId;

    /**
     * Kept as the raw CARD8 number rather than an XBoolean, so equals and hashCode compare the
     * integer directly and any byte value the client sent is preserved.
     */
    @CARD8
    @ENUM(XBoolean.class)
    public final int triggered;

    /**
     * Static, so it exists only to carry the PAD8(3) layout marker; it is not set by the
     * constructor and takes no part in equals or hashCode.
     */
    @PAD8(3)
    private static final int pad = 0;

    public RawSyncCreateFenceRequest(int clientIndex, long xrequestLength, @NotNull RawDRAWABLE drawableId, @NotNull RawFENCE fenceId, int triggered) {
        super(clientIndex, OpCode.SYNC, SyncOpCode.SyncCreateFence, xrequestLength);
        this.drawableId = drawableId;
        this.fenceId = fenceId;
        this.triggered = triggered;
    }

    @NotNull
    @Override
    public SyncCreateFenceRequest createRealRequest(Client client) {
        return new SyncCreateFenceRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        drawableId.debugString(protocolDebugBuilder);
        fenceId.debugString(protocolDebugBuilder);
        // Passes the XBoolean class so the builder can show the number against that enum instead
        // of as a bare integer.
        protocolDebugBuilder.enumeration("triggered", triggered, XBoolean.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSyncCreateFenceRequest that = (RawSyncCreateFenceRequest) o;

        // The primitive field is compared first because it is the cheapest check before the two
        // object comparisons.
        if (triggered != that.triggered) return false;
        if (!drawableId.equals(that.drawableId)) return false;
        return fenceId.equals(that.fenceId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + drawableId.hashCode();
        result = 31 * result + fenceId.hashCode();
        result = 31 * result + triggered;
        return result;
    }
}
