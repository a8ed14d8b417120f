/*
 * Holds a decoded KillClient request. The constructor fixes the header to OpCode.KILL_CLIENT and
 * keeps the single resource ID. createRealRequest pairs this object with a Client to build a
 * KillClientRequest. Tracing, equals and hashCode all use that ID on top of what RawRequest
 * supplies.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.KillClientRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawKillClientRequest extends RawRequest {
    /**
     * Named value for resourceID that selects all temporary resources rather than one particular
     * resource.
     */
    public static final int ALL_TEMPORARY = 0;

    @CARD32 @TRANSLATE("XID") public final int resourceID;

    public RawKillClientRequest(final int clientId, final long seqNum, final int resourceID) {
        super(clientId, seqNum, OpCode.KILL_CLIENT);

        this.resourceID = resourceID;
    }

    @Override
    @NotNull
    public KillClientRequest createRealRequest(final Client client) {
        return new KillClientRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        // Printed as bare hex with no padding or prefix, so 0x00400001 appears as "XID 400001".
        protocolDebugBuilder.description("resource", "XID " + Integer.toHexString(resourceID));
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a subclass instance never equals this one.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        @SuppressWarnings("ConstantConditions")
        final RawKillClientRequest that = (RawKillClientRequest) o;

        if (resourceID != that.resourceID) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The ID is folded into the superclass hash; for example, a super hash of 7 and an ID of 5
        // give 31*7+5 = 222.
        result = 31 * result + resourceID;
        return result;
    }
}
