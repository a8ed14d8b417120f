/*
 * Marks a server stop as an event with no payload: it uses client index 0 and the StoppedServer
 * code, and its annotation declares no client index, sequence number or send-event flag.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

@EventProtocol(value=EventCode.StoppedServer, hasClientIndex = false, hasSequenceNumber = false, hasSendEvent = false)
public class PseudoRawServerStoppedEvent extends RawEvent {
	public PseudoRawServerStoppedEvent() {
		super(0, EventCode.StoppedServer, false);
	}

	@Override
	protected void debugEventData(ProtocolDebugBuilder t) {

	}
}
