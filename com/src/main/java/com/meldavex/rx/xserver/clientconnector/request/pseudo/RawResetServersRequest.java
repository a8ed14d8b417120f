/*
 * Defines a field-less reset-servers pseudo request with a zero client index and sequence number.
 * Unlike its singular sibling, it overrides neither createRealRequest nor getRequestName, so both
 * come from the base class.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawResetServersRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    public RawResetServersRequest()
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOResetServers, 0);
    }

    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder)
    {
    }
}
