/*
 * Holds one RWMDeactivateNotify event as immutable fields and supplies the equality, hashing and
 * debug output that the base event class calls. The constructor fixes the event code and a false
 * send-event flag, passes the client index and sequence number up, and stores the other values as
 * given. equals and hashCode read the same four fields. debugEventData writes them in declaration
 * order, ending with the opposite window.
 */
package com.meldavex.rx.xserver.clientconnector.event.rwm;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(
	value = EventCode.RWMDeactivateNotify,
	hasSendEvent = false
)
public class RawRWMDeactivateNotifyEvent extends RawEventWithSequence {
	/**
	 * Annotated as a signed 32-bit value, unlike the CARD32 state fields elsewhere in this
	 * package.
	 */
	@INT32
	public final int sourceServerIndex;
	public final @NotNull RawWINDOW window;
	public final @NotNull RawTIMESTAMP timestamp;
	public final @NotNull RawWINDOW oppositeWindow;

	/**
	 * Static, so it adds no per-instance state and only the annotation's count is used. It is 12
	 * here, 16 in the class without the opposite window and 20 in the window-only classes, so
	 * adding or removing a field means changing this count in step.
	 */
	@PAD8(12)
	private static final int pad = 0;

	public RawRWMDeactivateNotifyEvent(int clientIndex, long sequenceNumber, int sourceServerIndex, @NotNull RawWINDOW window, @NotNull RawTIMESTAMP timestamp, @NotNull RawWINDOW oppositeWindow) {
		super(clientIndex, EventCode.RWMDeactivateNotify, false, sequenceNumber);
		this.sourceServerIndex = sourceServerIndex;
		this.window = window;
		this.timestamp = timestamp;
		this.oppositeWindow = oppositeWindow;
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
		// Exact class comparison keeps this event from ever equalling one of the other
		// RWMDeactivateNotify classes, even when the shared fields match.
		if((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		if(!super.equals(obj)) {
			return false;
		}

		RawRWMDeactivateNotifyEvent that = (RawRWMDeactivateNotifyEvent)obj;

		return (sourceServerIndex == that.sourceServerIndex) && timestamp.equals(that.timestamp) && window.equals(that.window) &&
		       oppositeWindow.equals(that.oppositeWindow);
	}

	@Override
	public int hashCode() {
		// The base hash comes first and each field is folded in with the usual 31 multiplier. The
		// fields hashed are the ones equals compares, so equal events always hash alike.
		int result = super.hashCode();
		result = 31*result + sourceServerIndex;
		result = 31*result + window.hashCode();
		result = 31*result + timestamp.hashCode();
		result = 31*result + oppositeWindow.hashCode();
		return result;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("server index", sourceServerIndex);
		window.debugString(t, "window");
		timestamp.debugString(t);
		oppositeWindow.debugString(t, "opposite");
	}
}
