/*
 * Describes an early historical layout of the rollover event. Besides the client index, it carries
 * a length, a detail byte and a 16-bit sequence value, each held in an int.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

@Historical
@EventProtocol(value=EventCode.SequenceNumRollover, hasSequenceNumber=false, hasSendEvent=false)
public class PseudoRawSequenceNumRolloverEvent_2_1_209 extends RawEvent {
	@INT32
	public final int length;

	@CARD8
	public final int detail;

	@CARD16
	public final int sequence;

	/**
	 * Values are stored unchecked, so a sequence above 65535 or a detail above 255 is kept in the
	 * field even though the annotations name narrower types.
	 */
	public PseudoRawSequenceNumRolloverEvent_2_1_209(int clientIndex, int length, int detail, int sequence) {
		super(clientIndex, EventCode.SequenceNumRollover, false);
		this.length = length;
		this.detail = detail;
		this.sequence = sequence;
	}

	@Override
	protected void debugEventData(ProtocolDebugBuilder t) {
	}
}
