/*
 * Signals a sequence number rollover for one client. The event holds only the client index and
 * event code, its layout has no sequence number, and it adds no lines to debug output.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

@EventProtocol(value=EventCode.SequenceNumRollover, hasSequenceNumber=false, hasSendEvent=false)
public class PseudoRawSequenceNumRolloverEvent extends RawEvent {
	public PseudoRawSequenceNumRolloverEvent(int clientIndex) {
		super(clientIndex, EventCode.SequenceNumRollover, false);
	}

	@Override
	protected void debugEventData(ProtocolDebugBuilder t) {
	}
}
