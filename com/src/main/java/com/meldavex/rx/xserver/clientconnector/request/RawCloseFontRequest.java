/*
 * Carries the font id of a CloseFont request and converts it, through createSessionRequest, into a
 * CloseFontRequest bound to a SessionClient. Tracing prints the id under the label "font", and
 * equals and hashCode rest on the superclass state plus that id.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.dix.request.CloseFontRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCloseFontRequest extends RawRequest {
    @NotNull
    public final RawFONT fid;

    public RawCloseFontRequest(
            int threadID,
            long sequenceNumber,
            @NotNull RawFONT fid
    ) {
        super(threadID, sequenceNumber, OpCode.CLOSE_FONT);

        this.fid = fid;
    }

    /**
     * Builds the session-side request; of the two factory methods, this class overrides only
     * createSessionRequest.
     */
    @Override
    public CloseFontRequest createSessionRequest(SessionClient client) {
        return new CloseFontRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        this.fid.debugString(protocolDebugBuilder, "font");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawCloseFontRequest that = (RawCloseFontRequest) o;

        return fid.equals(that.fid);
    }

    @Override
    public int hashCode() {
        // Folds the id's hash into the superclass hash, matching exactly what equals checks.
        int result = super.hashCode();
        result = 31 * result + fid.hashCode();
        return result;
    }
}
