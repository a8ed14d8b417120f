/*
 * An input event with no payload of its own, whose one behaviour is building a new
 * RawGetXSelectionRequest on each call to createRealRawRequest.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawGetXSelectionRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * All four optional header flags in the annotation are false.
 */
@EventProtocol(value = EventCode.RawGetXSelection, hasSequenceNumber = false, hasClientIndex = false, hasServerIndex = false, hasSendEvent = false)
public class PseudoRawGetXSelectionEvent extends PseudoRawInputEvent {
	public PseudoRawGetXSelectionEvent() {
		super(EventCode.RawGetXSelection);
	}
	
	@Override
	public RawRequest createRealRawRequest() {
		return new RawGetXSelectionRequest();
	}
	
	/**
	 * Left empty because the class declares no fields of its own to print.
	 */
	@Override
	protected void debugEventData(ProtocolDebugBuilder t) {
	
	}
}
