/*
 * Asks to stop servers as a pseudo request with no body fields. It has no createRealRequest
 * override, and its trace hook writes nothing.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawStopServersRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    public RawStopServersRequest()
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOStopServers, 0);
    }

    /**
     * There is nothing to trace because the request has no fields.
     */
    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder debugBuilder)
    {

    }
}
