/*
 * Holds what every event shares: the client index and code passed to RawResponse, plus the
 * send-event flag. Subclasses add their own fields. debugString prints them through three hooks
 * called in a fixed order (detail, then header, then data), so each subclass overrides only the
 * parts its layout has. The default getters return 0 or null, so events without a window, detail
 * or XGE extension need no overrides. equals and hashCode chain through RawResponse, and each
 * subclass adds its own fields on top.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.RawResponse;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.EventProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common base for X events, real and pseudo. The response code is the ordinal of the event's
 * {@link EventCode}; events without a sequence number (most pseudo events) extend this class
 * directly, the others extend {@link RawEventWithSequence}.
 */
public abstract class RawEvent extends RawResponse implements IRawEvent {

	/** true when the event was delivered by a SendEvent request */
	public final boolean sendEvent;

	protected RawEvent(int clientIndex, @NotNull EventCode eventCode, boolean sendEvent) {
		super(clientIndex, eventCode.ordinal());
		this.sendEvent = sendEvent;
	}

	@Override
	@Nullable
	public final EventCode getEventCode() {
		// The code was stored as an ordinal, so it is mapped back through EventCode.getEventCode;
		// the result is declared nullable.
		return EventCode.getEventCode(responseCode);
	}

	@Override
	public final int getEventCodeNum() {
		return responseCode;
	}

	@Override
	public final boolean isSendEvent() {
		return sendEvent;
	}

	/**
	 * The code byte as written on the wire: the event code with the send-event bit.
	 */
	@Override
	public final int getRawEventCode() {
		// getEventCodeNum never includes this bit, so code comparisons should use that value
		// rather than this one.
		return sendEvent ? (responseCode | EventCode.SEND_EVENT_BIT) : responseCode;
	}

	@Override
	public int getDetail() {
		return 0;
	}

	/**
	 * Events without a sequence number report 0.
	 */
	@Override
	public long getSequence() {
		return 0;
	}

	@Override
	public int getEventWindow() {
		return 0;
	}

	@Override
	@Nullable
	public OpCode getXgeExtension() {
		return null;
	}

	@Override
	@Nullable
	public Enum getXgeEventCode() {
		return null;
	}

	@Override
	public String debugString(ProtocolDebugContext context) {
		// The hooks run in wire order: in an X11 event the detail byte comes before the sequence
		// number, and the event data follows both.
		ProtocolDebugBuilder t = new EventProtocolDebugBuilder(context, this);
		debugEventDetail(t);
		debugEventHeader(t);
		debugEventData(t);
		return t.toString();
	}

	/**
	 * Prints the header fields that follow the code byte; plain events have none.
	 */
	protected void debugEventHeader(@NotNull ProtocolDebugBuilder t) {
	}

	/**
	 * Prints what the event carries in its detail byte; most events carry nothing there.
	 */
	protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
	}

	protected abstract void debugEventData(@NotNull ProtocolDebugBuilder t);

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		// Comparing getClass rather than using instanceof keeps events of different types apart
		// even when every shared field matches.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawEvent that = (RawEvent) o;
		return sendEvent == that.sendEvent;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (sendEvent ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		// A fresh ProtocolDebugContext is made on every call, so toString output does not depend
		// on any caller's context.
		return debugString(new ProtocolDebugContext());
	}
}
