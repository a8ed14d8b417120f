/*
 * Represents a ListHosts request with no fields of its own. The constructor fixes the opcode,
 * createSessionRequest builds a ListHostsSessionRequest from the SessionClient and this object,
 * and isQuery reports true.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.dix.request.ListHostsSessionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawListHostsRequest extends RawRequest {
    public RawListHostsRequest(final int clientIndex, final long seqNum) {
        super(clientIndex, seqNum, OpCode.LIST_HOSTS);
    }

    @Override
    public ListHostsSessionRequest createSessionRequest(final SessionClient client) {
        return new ListHostsSessionRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    /**
     * There are no body fields, so nothing is traced.
     */
    @Override
    public void traceRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
    }
}
