/*
 * Holds an RWMIconify event made of a source server index and a window, with immutable fields. Its
 * layout matches the deiconify event; only the event code passed to the base constructor differs.
 * equals and hashCode compare and fold in the base part plus these two fields. debugEventData
 * prints the server index in decimal before the labelled window.
 */
package com.meldavex.rx.xserver.clientconnector.event.rwm;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(
	value = EventCode.RWMIconify,
	hasSendEvent = false
)
public class RawRWMIconifyEvent extends RawEventWithSequence {
	@INT32
	public final int sourceServerIndex;
	public final @NotNull RawWINDOW window;
	/**
	 * The padding count of 20 matches the other window-only RWM events, so this and the deiconify
	 * class change together if their layout changes.
	 */
	@PAD8(20)
	private static final int pad = 0;

	public RawRWMIconifyEvent(int clientIndex, long sequenceNumber, int sourceServerIndex, @NotNull RawWINDOW window) {
		super(clientIndex, EventCode.RWMIconify, false, sequenceNumber);
		this.sourceServerIndex = sourceServerIndex;
		this.window = window;
	}

	@Override
	public int getEventWindow() {
		return window.xid;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if((obj == null) || (getClass() != obj.getClass())) {
			// Class identity is checked before any cast, so the later cast cannot fail, and other
			// event types with the same fields compare unequal.
			return false;
		}
		if(!super.equals(obj)) {
			return false;
		}

		RawRWMIconifyEvent that = (RawRWMIconifyEvent)obj;

		return (sourceServerIndex == that.sourceServerIndex) && window.equals(that.window);
	}

	@Override
	public int hashCode() {
		// The hash uses the same two fields as equals plus the base hash, which keeps equal events
		// hashing alike.
		int result = super.hashCode();
		result = 31*result + sourceServerIndex;
		result = 31*result + window.hashCode();
		return result;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("server index", sourceServerIndex);
		window.debugString(t, "window");
	}
}
