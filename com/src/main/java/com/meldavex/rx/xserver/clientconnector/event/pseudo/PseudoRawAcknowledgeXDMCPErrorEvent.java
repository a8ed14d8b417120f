/*
 * A pseudo event with no payload, whose only content is its event code. Equality and hashing
 * therefore rest wholly on inherited fields, which every instance sets the same way.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Acknowledges an XDMCP error reported to the session
 */
@EventProtocol(value = EventCode.AcknowledgeXDMCPError, hasSequenceNumber = false, hasClientIndex = false, hasServerIndex = false, hasSendEvent = false)
public class PseudoRawAcknowledgeXDMCPErrorEvent extends RawEvent
{
    public PseudoRawAcknowledgeXDMCPErrorEvent()
    {
        // There is no payload. Client index 0 and send-event false follow the annotation, which
        // excludes both, so nothing is printed for debug.
        super(0, EventCode.AcknowledgeXDMCPError, false);
    }

    /**
     * The hook is abstract in RawEvent, so an empty body is needed even with nothing to print.
     */
    @Override protected void debugEventData(ProtocolDebugBuilder t)
    {
        //Do nothing
    }
}
