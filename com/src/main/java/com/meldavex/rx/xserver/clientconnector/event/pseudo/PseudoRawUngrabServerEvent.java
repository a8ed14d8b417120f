/*
 * Carries the ungrab-server event code with no payload. The constructor fixes client index 0 and
 * the false flag, and the debug writer adds nothing, so only the code distinguishes it.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Inform the client connector that the X Server resumed access on the server.
 */
@EventProtocol(value = EventCode.UngrabServer, hasSequenceNumber = false, hasClientIndex = false, hasServerIndex = false, hasSendEvent = false)
public class PseudoRawUngrabServerEvent extends RawEvent
{
    public PseudoRawUngrabServerEvent()
    {
        super(0, EventCode.UngrabServer, false);
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t)
    {
        //Do nothing
    }
}
