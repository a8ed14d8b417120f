/*
 * Holds an RWMDeactivateNotify event made of a server index, a window and a timestamp. It sits
 * between the window-only form and the form that also carries an opposite window. The constructor
 * fixes the event code and a false send-event flag before storing the fields. equals, hashCode and
 * debugEventData all cover the same three fields.
 */
package com.meldavex.rx.xserver.clientconnector.event.rwm;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@Historical
@EventProtocol(
	value = EventCode.RWMDeactivateNotify,
	hasSendEvent = false
)
public class RawRWMDeactivateNotifyEvent_5_1_536 extends RawEventWithSequence {
	@INT32
	public final int sourceServerIndex;
	public final @NotNull RawWINDOW window;
	public final @NotNull RawTIMESTAMP timestamp;

	/**
	 * At 16, this padding is four less than in the window-only form and four more than in the form
	 * with an opposite window, matching the one extra timestamp field.
	 */
	@PAD8(16)
	private static final int pad = 0;

	public RawRWMDeactivateNotifyEvent_5_1_536(int clientIndex, long sequenceNumber, int sourceServerIndex, @NotNull RawWINDOW window, @NotNull RawTIMESTAMP timestamp) {
		super(clientIndex, EventCode.RWMDeactivateNotify, false, sequenceNumber);
		this.sourceServerIndex = sourceServerIndex;
		this.window = window;
		this.timestamp = timestamp;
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

		RawRWMDeactivateNotifyEvent_5_1_536 that = (RawRWMDeactivateNotifyEvent_5_1_536)obj;

		// The timestamp is compared before the window, but the result is only true when all three
		// fields match, so the order does not change the answer.
		return (sourceServerIndex == that.sourceServerIndex) && timestamp.equals(that.timestamp) && window.equals(that.window);
	}

	@Override
	public int hashCode() {
		// Hashing folds in the window before the timestamp. Swapping that order would change the
		// hash values but not their agreement with equals.
		int result = super.hashCode();
		result = 31*result + sourceServerIndex;
		result = 31*result + window.hashCode();
		result = 31*result + timestamp.hashCode();
		return result;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("server index", sourceServerIndex);
		window.debugString(t, "window");
		timestamp.debugString(t);
	}
}
