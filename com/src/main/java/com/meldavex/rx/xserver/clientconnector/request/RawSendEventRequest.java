/*
 * Holds a decoded SendEvent request: the propagate flag, the destination, an event mask, and a
 * whole event split into code, detail, sequence and the remaining data bytes. The server turns it
 * into a SendEventRequest bound to the client, and propagate is also reported as the request's
 * detail value. The debug trace shows the destination either by a special destination name or as a
 * window, then prints the event as a single hex dump.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowEventDestination;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.SendEventRequest;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSendEventRequest extends RawRequest {
	@DETAIL
	@ENUM(XBoolean.class)
	public final int propagate;
	public final RawWINDOW destination;
	public final RawSETofEVENT events;
	@CARD8
	public final int eventCode;
	@CARD8
	public final int eventDetail;
	@CARD16
	public final int eventSequence;
	/**
	 * The three header fields before it take 4 bytes (two CARD8 and one CARD16), so this array
	 * holds the rest of an XEVENTBYTES-long event.
	 */
	@BYTE_ARRAY("com.meldavex.rx.xserver.dix.xevent.XEvent.XEVENTBYTES - 4")
	public final byte[] eventData;

	public RawSendEventRequest(int clientIndex, long sequenceNumber, int propagate, RawWINDOW destination, RawSETofEVENT events, int eventCode, int eventDetail, int eventSequence, byte[] eventData) {
		super(clientIndex, sequenceNumber, OpCode.SEND_EVENT);
		this.propagate = propagate;
		this.destination = destination;
		this.events = events;
		this.eventCode = eventCode;
		this.eventDetail = eventDetail;
		this.eventSequence = eventSequence;
		this.eventData = eventData;
	}

	@Override
	public int getDetail() {
		return propagate;
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		RawSendEventRequest that = (RawSendEventRequest)o;

		if (eventCode != that.eventCode) {
			return false;
		}
		if (eventDetail != that.eventDetail) {
			return false;
		}
		if (eventSequence != that.eventSequence) {
			return false;
		}
		if (propagate != that.propagate) {
			return false;
		}
		if (!Arrays.equals(eventData, that.eventData)) {
			return false;
		}
		// destination and events may be null in equality: two nulls count as equal, and hashCode
		// counts a null as 0.
		if (destination != null ? !destination.equals(that.destination) : that.destination != null) {
			return false;
		}
		return !(events != null ? !events.equals(that.events) : that.events != null);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + propagate;
		result = 31 * result + (destination != null ? destination.hashCode() : 0);
		result = 31 * result + (events != null ? events.hashCode() : 0);
		result = 31 * result + eventCode;
		result = 31 * result + eventDetail;
		result = 31 * result + eventSequence;
		result = 31 * result + (eventData != null ? Arrays.hashCode(eventData) : 0);
		return result;
	}

	@NotNull
	@Override
	public SendEventRequest createRealRequest(Client client) {
		return new SendEventRequest(client, this);
	}

	/**
	 * Returns a copy, so a caller that changes the result leaves the stored eventData unchanged.
	 */
	public byte[] getData() {
		return Arrays.copyOf(eventData, eventData.length);
	}

	@Override
	public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		protocolDebugBuilder.enumeration("propagate", propagate, XBoolean.class);

		{ // In X11, destination is a WINDOW; otherwise, it has a special enum value, which
			// can be masked to a WINDOW value, and (unfortunately) could be conceivably bogus
			//
			RawWindowEventDestination destEnum = Enumerations.verifyEnum(RawWindowEventDestination.class, destination.xid);
			// A non-null result means the xid matches a RawWindowEventDestination value, which is
			// printed by name; any other xid is printed as a plain window id.
			if(destEnum != null) {
				protocolDebugBuilder.enumeration("destination", destEnum);
			} else {
				destination.debugString(protocolDebugBuilder, "destination");  // must be a valid WINDOW (regardless of the toolkit)
			}
		}

		events.debugString(protocolDebugBuilder);

		StringBuilder desc = new StringBuilder();

		// Builds the header as code, detail and sequence with widths of 2, 2 and 4 hex digits,
		// then adds the data bytes after it.
		desc.append(ProtocolDebugBuilder.hexValue(eventCode, 2));
		desc.append(' ');
		desc.append(ProtocolDebugBuilder.hexValue(eventDetail, 2));
		desc.append(' ');
		desc.append(ProtocolDebugBuilder.hexValue(eventSequence, 4));

		int i = 0;
		for (byte b : eventData) {
			// A space goes before every fourth byte, so the data prints in groups of four; with 8
			// data bytes, groups start at byte 0 and byte 4.
			if (i % 4 == 0) {
				desc.append(' ');
			}
			// The byte is masked before formatting so that a negative byte's sign-extended int is
			// cut back to two hex digits.
			desc.append(ProtocolDebugBuilder.hexValue(b & Mask.BYTE_MASK, 2));
			i++;
		}
		protocolDebugBuilder.description("standard event format", desc.toString());
	}
}
