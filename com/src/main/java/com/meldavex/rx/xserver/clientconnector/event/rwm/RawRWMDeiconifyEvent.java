/*
 * Holds an RWMDeiconify event made of a source server index and a window, with immutable fields.
 * The constructor fixes the event code and a false send-event flag. equals, hashCode and
 * debugEventData each combine the base class's part with these two fields.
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
	value = EventCode.RWMDeiconify,
	hasSendEvent = false
)
public class RawRWMDeiconifyEvent extends RawEventWithSequence {
	@INT32
	public final int sourceServerIndex;
	public final @NotNull RawWINDOW window;

	/**
	 * The padding follows the server index and window, the same layout and count of 20 as the
	 * iconify event.
	 */
	@PAD8(20)
	private static final int pad = 0;

	public RawRWMDeiconifyEvent(int clientIndex, long sequenceNumber, int sourceServerIndex, @NotNull RawWINDOW window) {
		super(clientIndex, EventCode.RWMDeiconify, false, sequenceNumber);
		this.sourceServerIndex = sourceServerIndex;
		this.window = window;
	}

	@Override
	public int getEventWindow() {
		// The event is routed by the raw window id, not by the window object itself.
		return window.xid;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		// Requiring the exact class means a deiconify event never equals an iconify event, even
		// though both have identical fields.
		if((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		if(!super.equals(obj)) {
			return false;
		}

		RawRWMDeiconifyEvent that = (RawRWMDeiconifyEvent)obj;

		return (sourceServerIndex == that.sourceServerIndex) && window.equals(that.window);
	}

	@Override
	public int hashCode() {
		// Worked example: a base hash of 0, a server index of 2 and a window hash of 5 give 31*0+2
		// = 2, then 31*2+5 = 67.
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
