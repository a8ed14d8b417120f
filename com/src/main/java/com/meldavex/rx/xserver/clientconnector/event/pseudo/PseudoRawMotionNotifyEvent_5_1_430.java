/*
 * Describes an older layout of a raw motion event: a device byte, a root window and signed 32-bit
 * root coordinates. Its wire form has no sequence number, client index or send-event flag. It is
 * marked historical, so it supports debug printing and value comparison, but asking it for a real
 * request always throws.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value=EventCode.RawMotionNotify, hasSequenceNumber=false, hasClientIndex=false, hasSendEvent=false)
@Historical
public class PseudoRawMotionNotifyEvent_5_1_430 extends PseudoRawInputEvent {
	@CARD8
	public final byte deviceID;

	@NotNull
	public final RawWINDOW root;

	@INT32
	public final int rootX;

	@INT32
	public final int rootY;

	/**
	 * Only the event code goes to the base class. The four payload fields are stored as given, and
	 * root must be non-null because equals and hashCode call it unchecked.
	 */
	public PseudoRawMotionNotifyEvent_5_1_430(byte deviceID, @NotNull RawWINDOW root, int rootX, int rootY) {
		super(EventCode.RawMotionNotify);
		this.deviceID = deviceID;
		this.root = root;
		this.rootX = rootX;
		this.rootY = rootY;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		root.debugString(t, "root");
		t.decimal("root-x", rootX);
		t.decimal("root-y", rootY);
	}

	@Override
	public @NotNull RawRequest createRealRawRequest() {
		// Callers must not route this layout toward execution; doing so ends in an
		// IllegalStateException rather than a request.
		throw new IllegalStateException("Historic protocol formats should not be executing");
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		PseudoRawMotionNotifyEvent_5_1_430 that = (PseudoRawMotionNotifyEvent_5_1_430) o;

		if (deviceID != that.deviceID) return false;
		if (rootX != that.rootX) return false;
		if (rootY != that.rootY) return false;
		return root.equals(that.root);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The byte is sign-extended, so a device ID byte of 0xFF adds -1 here rather than 255.
		// Equals checks the same four fields plus the base, keeping the two consistent.
		result = 31 * result + (int) deviceID;
		result = 31 * result + root.hashCode();
		result = 31 * result + rootX;
		result = 31 * result + rootY;
		return result;
	}
}
