/*
 * Marks a server reset as an event with no payload: it passes 0 as the client index and the
 * ResetServer code to RawEvent, and its annotation declares no client index, sequence number or
 * send-event flag.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

@SuppressWarnings({"MagicNumber", "ClassWithOnlyPrivateConstructors"})
@EventProtocol(value=EventCode.ResetServer, hasClientIndex = false, hasSequenceNumber = false, hasSendEvent = false)
public class PseudoRawServerResetEvent extends RawEvent {
	public PseudoRawServerResetEvent() {
		super(0, EventCode.ResetServer, false);
	}

	@Override
	protected void debugEventData(ProtocolDebugBuilder t) {

	}
}
