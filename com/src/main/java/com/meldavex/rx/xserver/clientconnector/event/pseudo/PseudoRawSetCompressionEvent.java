/*
 * Asks for compression to be turned on or off for one client. It passes the client index to
 * RawEvent, and its annotation keeps the client index but drops the sequence number and send-event
 * flag.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(value=EventCode.SetCompression, hasSequenceNumber= false, hasClientIndex = true, hasSendEvent = false)
public class PseudoRawSetCompressionEvent extends RawEvent {
	/**
	 * Holds an XBoolean as a raw int. The debug output shows it as an XBoolean enumeration rather
	 * than a nonzero test.
	 */
	@ENUM(XBoolean.class) public final int enable;

	public PseudoRawSetCompressionEvent(int clientIndex, int enable) {
		super(clientIndex, EventCode.SetCompression, false);
		this.enable = enable;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("client ", clientIndex);
		t.enumeration("enable", enable, XBoolean.class);
	}
}
