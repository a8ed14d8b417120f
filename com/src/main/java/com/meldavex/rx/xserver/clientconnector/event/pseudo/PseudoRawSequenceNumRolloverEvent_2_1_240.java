/*
 * Describes a historical rollover layout that keeps only a signed 32-bit length alongside the
 * client index and event code, and adds no fields to debug output.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

@Historical
@EventProtocol(value=EventCode.SequenceNumRollover, hasSequenceNumber=false, hasSendEvent=false)
public class PseudoRawSequenceNumRolloverEvent_2_1_240 extends RawEvent {
	@INT32
	public final int length;

	/**
	 * The length is stored unchecked, and negative values are kept as given.
	 */
	public PseudoRawSequenceNumRolloverEvent_2_1_240(int clientIndex, int length) {
		super(clientIndex, EventCode.SequenceNumRollover, false);
		this.length = length;
	}

	@Override
	protected void debugEventData(ProtocolDebugBuilder t) {
	}
}
