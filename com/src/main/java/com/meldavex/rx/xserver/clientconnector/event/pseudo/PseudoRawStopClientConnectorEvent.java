/*
 * Signals the client connector to stop. It has no payload and passes client index 0 and the fixed
 * false flag to the base class, so instances hold nothing beyond what the base class keeps for
 * this code, and the debug writer adds no fields.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Request to stop the client connector
 */
@EventProtocol(value = EventCode.StopClientConnector, hasClientIndex = false, hasSequenceNumber = false, hasServerIndex = false, hasSendEvent = false)
public class PseudoRawStopClientConnectorEvent extends RawEvent
{
    public PseudoRawStopClientConnectorEvent()
    {
        super(0, EventCode.StopClientConnector, false);
    }

    @Override protected void debugEventData(ProtocolDebugBuilder t)
    {
    }
}
