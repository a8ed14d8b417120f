package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * An event of this type marks the end of a request. The event carries the client index and sequence number of the request.
 */
@EventProtocol(value = EventCode.EndRequest,
                hasSequenceNumber = true,
                hasSendEvent = false)
public class PseudoRawEndRequestEvent extends RawEventWithSequence
{
    /**
     * Carries no payload of its own: the client index and sequence number of the finished request
     * are its whole content, so debugEventData writes nothing.
     */
    public PseudoRawEndRequestEvent(final int clientIndex, final long sequenceNumber)
    {
        super(clientIndex, EventCode.EndRequest, false, sequenceNumber);
    }
  //---------------------------------------------------------------------------
    @Override
    protected void debugEventData(final ProtocolDebugBuilder t)
    {
    }
}
