/*
 * Holds a raw key press made of a key code, a device ID, a root window and a modifier bit set, all
 * fixed at construction. createRealRawRequest copies these four values unchanged into a new
 * RawKeyPressRequest, so the event and the request carry the same data. The debug printout prints
 * the root first. It then uses the builder context's keyboard map to render the key code together
 * with its modifiers, and finally prints the modifiers on their own.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawKeyPressRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value = EventCode.RawKeyPress, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawKeyPressEvent extends PseudoRawInputEvent {
	/**
	 * Stored in a short even though the wire form is CARD8, so codes from 128 to 255 stay positive
	 * in Java.
	 */
	@CARD8 public final short keyCode;
	@CARD8 public final byte deviceID;
	
	public final RawWINDOW root;
	@CARD32 public final int swingModifiers;
	
	public PseudoRawKeyPressEvent(short keyCode, byte deviceID, RawWINDOW root, int swingModifiers) {
		super(EventCode.RawKeyPress);
		this.keyCode = keyCode;
		this.deviceID = deviceID;
		this.root = root;
		this.swingModifiers = swingModifiers;
	}
	
	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		root.debugString(t, "root");
		// The modifiers and the context keyboard map are passed along with the code, so the
		// builder resolves the key against the current map.
		t.swingKeycode(keyCode, swingModifiers, t.getContext().keyboardMap);
		t.swingModifiers(swingModifiers);
	}
	
	@Override
	public RawRequest createRealRawRequest() {
		return new RawKeyPressRequest(keyCode, deviceID, root, swingModifiers);
	}
	
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		
		PseudoRawKeyPressEvent event = (PseudoRawKeyPressEvent) o;
		
		if (deviceID != event.deviceID) return false;
		if (keyCode != event.keyCode) return false;
		if (swingModifiers != event.swingModifiers) return false;
		// root may be null here: two null roots count as equal, and a null root never equals a
		// non-null one.
		return root != null ? root.equals(event.root) : event.root == null;
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The casts widen short and byte to int before mixing them in with multiplier 31.
		result = 31 * result + (int) keyCode;
		result = 31 * result + (int) deviceID;
		// A null root contributes 0, which matches the null handling in equals.
		result = 31 * result + (root != null ? root.hashCode() : 0);
		result = 31 * result + swingModifiers;
		return result;
	}
	
}
