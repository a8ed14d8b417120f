/*
 * Holds the smallest RWMDeactivateNotify shape, with only a server index and a window, and also
 * serves as a pseudo raw input event. The constructor pins the event code and a false send-event
 * flag and stores the two values. equals and hashCode both rely on the base class plus these two
 * fields. Its real-request hook yields no request.
 */
package com.meldavex.rx.xserver.clientconnector.event.rwm;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawInputEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@Historical
@EventProtocol(
	value = EventCode.RWMDeactivateNotify,
	hasSendEvent = false
)
public class RawRWMDeactivateNotifyEvent_5_0_207 extends RawEventWithSequence implements IPseudoRawInputEvent {
	@INT32
	public final int sourceServerIndex;
	public final @NotNull RawWINDOW window;

	/**
	 * Padding is 20 here because only the server index and the window precede it; the wider
	 * deactivate-notify classes use 16 and 12.
	 */
	@PAD8(20)
	private static final int pad = 0;

	public RawRWMDeactivateNotifyEvent_5_0_207(int clientIndex, long sequenceNumber, int sourceServerIndex, @NotNull RawWINDOW window) {
		super(clientIndex, EventCode.RWMDeactivateNotify, false, sequenceNumber);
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
			return false;
		}
		if(!super.equals(obj)) {
			return false;
		}

		RawRWMDeactivateNotifyEvent_5_0_207 that = (RawRWMDeactivateNotifyEvent_5_0_207)obj;

		return (sourceServerIndex == that.sourceServerIndex) && window.equals(that.window);
	}

	@Override
	public int hashCode() {
		// Worked example: a base hash of 7, a server index of 1 and a window hash of 3 give 31*7+1
		// = 218, then 31*218+3 = 6761.
		int result = super.hashCode();
		result = 31*result + sourceServerIndex;
		result = 31*result + window.hashCode();
		return result;
	}

	/**
	 * This event builds no request, so any caller of this interface method gets null for it and
	 * must handle that.
	 */
	@Override
	public RawRequest createRealRawRequest() {
		return null;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("server index", sourceServerIndex);
		window.debugString(t, "window");
	}
}
