/*
 * The sequenced form of the AwakenClient pseudo event, sharing its code with
 * PseudoRawAwakenClientEvent_1_0. It adds no fields, so equality, hashing and the printed sequence
 * header all come from RawEventWithSequence.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

@EventProtocol(value = EventCode.AwakenClient, hasServerIndex = false, hasSequenceNumber = true, hasSendEvent = false)
public class PseudoRawAwakenClientEvent extends RawEventWithSequence
{
    public PseudoRawAwakenClientEvent(int clientIndex, long sequenceNumber)
    {
        // Unlike PseudoRawAwakenClientEvent_1_0, this event carries a sequence number through
        // RawEventWithSequence, and the send-event flag is always false.
        super(clientIndex, EventCode.AwakenClient, false, sequenceNumber);
    }

    /**
     * Required by the abstract hook; the header already shows the sequence number.
     */
    @Override
    protected void debugEventData(ProtocolDebugBuilder t)
    {
        //Do Nothing
    }
}
