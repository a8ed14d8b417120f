/*
 * Carries the same sleep-client code as the sequenced variant but takes only a client index, with
 * no sequence number. It adds no payload or debug fields.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Sleep client event without a sequence number.
 */
@Historical
@EventProtocol(value = EventCode.SleepClient, hasSequenceNumber = false, hasSendEvent = false)
public class PseudoRawSleepClientEvent_1_0 extends RawEvent
{
    /**
     * Complete Constructor
     */
    public PseudoRawSleepClientEvent_1_0(int clientIndex)
    {
        // The literal false is fixed for every instance, so that base-class flag never varies for
        // this event.
        super(clientIndex, EventCode.SleepClient, false);
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t)
    {
        //Do nothing
    }
}
