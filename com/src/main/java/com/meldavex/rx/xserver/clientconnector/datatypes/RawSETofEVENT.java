/*
 * Wraps a 32-bit event mask as a set of Event values. The constructor passes Event.class to the
 * RawSETofEnum base, and getValue hands the stored mask to it. equals and hashCode are inherited
 * rather than declared here. debugString prints the mask as Event names under the label
 * "event-mask".
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.jetbrains.annotations.NotNull;

/**
 * The protocol defines the event mask as CARD32.
 */
@DataTypeProtocol
@SuppressFBWarnings(value = {"RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS","RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE"},justification = "Implemented by base class")
public class RawSETofEVENT extends RawSETofEnum<Event> {
	static final public int INVALID_EVENT_BITS = 0xfe000000;
	static final public int INVALID_DEVICE_EVENT_BITS = 0xffffc0b0;

	@CARD32()
	public final int value;

	public RawSETofEVENT(int value) {
		super(Event.class);
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t){
		t.enumSet("event-mask",value,Event.class);
	}

}
