/*
 * Holds a raw pointer motion made of a device ID, a root window, root-relative coordinates and a
 * set of motion flags. createRealRawRequest passes all five values unchanged into a new
 * RawMotionNotifyRequest. Callers must supply a non-null root and flag set, because debug output,
 * equals and hashCode call methods on them directly without null checks. Debug output prints the
 * root and both coordinates, then lets the flag set print itself.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawSETofPOINTER_MOTION;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawMotionNotifyRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * RX raw motion notify
 */
@EventProtocol(value = EventCode.RawMotionNotify, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawMotionNotifyEvent extends PseudoRawInputEvent {
	@CARD8 public final byte deviceID;
	
	@NotNull public final RawWINDOW root;
	
	/**
	 * INT32 is signed, so negative coordinates can be represented.
	 */
	@INT32 public final int rootX;
	
	@INT32 public final int rootY;
	
	/**
	 * The flag set is what this layout adds over PseudoRawMotionNotifyEvent_1_0, which has no flag
	 * field and ends with padding instead.
	 */
	@NotNull public final RawSETofPOINTER_MOTION motionFlags;
	
	public PseudoRawMotionNotifyEvent(byte deviceID, @NotNull RawWINDOW root, int rootX, int rootY, @NotNull RawSETofPOINTER_MOTION motionFlags) {
		super(EventCode.RawMotionNotify);
		this.deviceID = deviceID;
		this.root = root;
		this.rootX = rootX;
		this.rootY = rootY;
		this.motionFlags = motionFlags;
	}
	
	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		root.debugString(t, "root");
		t.decimal("root-x", rootX);
		t.decimal("root-y", rootY);
		motionFlags.debugString(t);
	}
	
	@NotNull
	@Override
	public RawRequest createRealRawRequest() {
		return new RawMotionNotifyRequest(deviceID, root, rootX, rootY, motionFlags);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		
		PseudoRawMotionNotifyEvent that = (PseudoRawMotionNotifyEvent) o;
		
		if (deviceID != that.deviceID) return false;
		if (rootX != that.rootX) return false;
		if (rootY != that.rootY) return false;
		// The flags are compared through their own equals before the root, and both comparisons
		// rely on the non-null contract.
		if (!motionFlags.equals(that.motionFlags)) return false;
		return root.equals(that.root);
		
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (int) deviceID;
		result = 31 * result + root.hashCode();
		result = 31 * result + rootX;
		result = 31 * result + rootY;
		// The flag set's hash is mixed in last, matching the order in which the fields are
		// declared.
		result = 31 * result + motionFlags.hashCode();
		return result;
	}
}
