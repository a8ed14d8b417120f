/*
 * Describes an older motion event layout carrying a device ID, a root window and root coordinates.
 * Fixed padding sits between and after these fields, declared as annotated static constants.
 * Because the pads are static, they hold no per-instance state and stay out of the constructor,
 * equals and hashCode. createRealRawRequest always returns null, so this layout yields no request,
 * and callers of that method must handle null.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Historical
@EventProtocol(value = EventCode.RawMotionNotify, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawMotionNotifyEvent_1_0 extends PseudoRawInputEvent {
	@CARD8 public final byte deviceID;
	/**
	 * A static constant that only marks PAD8(2) padding after the device ID; it is not part of
	 * instance state.
	 */
	@PAD8(2) private static final int pad = 0;
	
	@NotNull public final RawWINDOW root;
	
	@INT32 public final int rootX;
	
	@INT32 public final int rootY;
	
	/**
	 * Trailing PAD8(16) padding after rootY, which is likewise static and excluded from equality.
	 */
	@PAD8(16) private static final int pad2 = 0;
	
	public PseudoRawMotionNotifyEvent_1_0(byte deviceID, @NotNull RawWINDOW root, int rootX, int rootY) {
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
	
	/**
	 * Marked Nullable because this layout builds no real request, unlike
	 * PseudoRawMotionNotifyEvent, which builds one that also includes its flag set.
	 */
	@Nullable
	@Override
	public RawRequest createRealRawRequest() {
		return null;
	}
	
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		
		PseudoRawMotionNotifyEvent_1_0 that = (PseudoRawMotionNotifyEvent_1_0) o;
		
		if (deviceID != that.deviceID) return false;
		if (rootX != that.rootX) return false;
		if (rootY != that.rootY) return false;
		// root is annotated not-null, so it is compared directly without a null guard.
		return root.equals(that.root);
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (int) deviceID;
		result = 31 * result + root.hashCode();
		result = 31 * result + rootX;
		result = 31 * result + rootY;
		return result;
	}
}
