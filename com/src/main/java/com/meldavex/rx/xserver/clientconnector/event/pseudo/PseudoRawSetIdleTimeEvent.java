/*
 * Idle-time input event that stores a timer id and, as an IPseudoRawInputEvent, turns into a
 * RawSetIdleTimeRequest for that id. Its annotation also declares no server index. Two events are
 * equal when their timer ids and base state match.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetIdleTimeRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"MagicNumber", "WeakerAccess", "SimplifiableIfStatement"})
@EventProtocol(value=EventCode.InputIdle, hasSequenceNumber = false, hasClientIndex = false, hasServerIndex = false, hasSendEvent = false)
public class PseudoRawSetIdleTimeEvent extends RawEvent implements IPseudoRawInputEvent {
	@INT32 public final int timerId;

	public PseudoRawSetIdleTimeEvent(int timerId) {
		super(0, EventCode.InputIdle, false);
		this.timerId = timerId;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o == null || getClass() != o.getClass()) {
			return false;
		}
		if(!super.equals(o)) {
			return false;
		}

		PseudoRawSetIdleTimeEvent that = (PseudoRawSetIdleTimeEvent)o;

		return timerId == that.timerId;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + timerId;
		return result;
	}

	// Adds nothing to the debug output, so timerId does not appear in protocol traces.
	@Override
	protected void debugEventData(ProtocolDebugBuilder t) {

	}

	// Builds a new request on each call, passing 0L and this event's timerId. This body never
	// returns null, even though the method is marked @Nullable.
	@Nullable
	@Override
	public RawRequest createRealRawRequest() {
		return new RawSetIdleTimeRequest(0L, timerId);
	}
}
