package com.meldavex.rx.fsprotocol.envelope;

import com.meldavex.rx.fsprotocol.raw.ProtocolStatus;
import com.meldavex.rx.fsprotocol.raw.RawOpenConnectionResponse;

import org.jetbrains.annotations.NotNull;

public final class OpenConnectionResponseEnvelope extends FSResponseChannelEnvelope {

    private final RawOpenConnectionResponse response;

    public OpenConnectionResponseEnvelope(RawOpenConnectionResponse response) {
        this.response = response;
    }

    @NotNull
    @Override
    public FSResponseType getType() {
        return FSResponseType.OPEN_CONNECTION;
    }

    public RawOpenConnectionResponse getResponse() {
        return response;
    }

    /**
     * A fixed 12 bytes, plus the hint quads * 4, plus the authorization data length.
     * remainingRequestQuads * 4 is added only when the status equals SUCCESS's ordinal.
     */
    public int getSize() {

        int size = 12;
        size += response.alternateServersHintQuads << 2;
        size += response.authorizationData.length;
        size += response.status == ProtocolStatus.SUCCESS.ordinal()
            ? response.remainingRequestQuads << 2 : 0;

        return size;
    }

}
