/*
 * Holds an RWMStateChangeNotify event recording a window's previous and new state values together
 * with the source server index. The class constants name the state values. The constructor stores
 * the states as given without checking them against those constants. equals and hashCode cover all
 * four fields plus the base part. debugEventData prints both states as plain decimals rather than
 * as names.
 */
package com.meldavex.rx.xserver.clientconnector.event.rwm;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(
	value = EventCode.RWMStateChangeNotify,
	hasSendEvent = false
)
public class RawRWMStateChangeNotifyEvent extends RawEventWithSequence {
	/**
	 * The non-zero values 1, 2 and 4 are distinct single bits. A state of 6, for example, has
	 * exactly MAXIMIZE_HORZ and MAXIMIZE_VERT set.
	 */
	public static final int NORMAL = 0;
	public static final int ICONIFY = 1;
	public static final int MAXIMIZE_HORZ = 2;
	public static final int MAXIMIZE_VERT = 4;

	@INT32
	public final int sourceServerIndex;
	public final @NotNull RawWINDOW window;
	/**
	 * Declared unsigned 32-bit but held in a Java int, so a value with the top bit set reads as
	 * negative here. The == comparison and the hash still work on the raw bits.
	 */
	@CARD32
	public final int oldState;
	@CARD32
	public final int newState;

	/**
	 * Padding drops to 12 because the two state words take the room that other deactivate-notify
	 * forms give to a timestamp and an opposite window.
	 */
	@PAD8(12)
	private static final int pad = 0;

	public RawRWMStateChangeNotifyEvent(int clientIndex, long sequenceNumber, int sourceServerIndex, @NotNull RawWINDOW window, int oldState,
	                                    int newState) {
		super(clientIndex, EventCode.RWMStateChangeNotify, false, sequenceNumber);
		this.sourceServerIndex = sourceServerIndex;
		this.window = window;
		this.oldState = oldState;
		this.newState = newState;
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

		RawRWMStateChangeNotifyEvent that = (RawRWMStateChangeNotifyEvent)obj;

		return (sourceServerIndex == that.sourceServerIndex) && window.equals(that.window) && (oldState == that.oldState) &&
		       (newState == that.newState);
	}

	@Override
	public int hashCode() {
		// Worked example: a base hash, index and window hash of 0 with oldState 1 and newState 2
		// give 31*0+1 = 1, then 31*1+2 = 33. Swapping the states gives 31*2+1 = 63, so the
		// direction of the change affects the hash.
		int result = super.hashCode();
		result = 31*result + sourceServerIndex;
		result = 31*result + window.hashCode();
		result = 31*result + oldState;
		result = 31*result + newState;
		return result;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("server index", sourceServerIndex);
		window.debugString(t, "window");
		// The states are printed as raw numbers, so a reader has to map values such as 6 back to
		// the constants above.
		t.decimal("old state", oldState);
		t.decimal("new state", newState);
	}
}
