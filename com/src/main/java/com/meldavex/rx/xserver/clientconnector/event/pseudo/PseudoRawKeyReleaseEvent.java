/*
 * Holds a raw key release made of a key code, a device ID, a root window and a modifier bit set,
 * all fixed at construction. It mirrors the key press event field for field and differs only in
 * its event code and in the request it builds. createRealRawRequest passes the four values
 * unchanged into a new RawKeyReleaseRequest. For debug output, the key code is rendered with its
 * modifiers through the builder context's keyboard map.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawKeyReleaseRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value = EventCode.RawKeyRelease, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawKeyReleaseEvent extends PseudoRawInputEvent {
	/**
	 * Stored in a short even though the wire form is CARD8, so codes from 128 to 255 keep positive
	 * values.
	 */
	@CARD8 public final short keyCode;
	@CARD8 public final byte deviceID;
	
	public final RawWINDOW root;
	@CARD32 public final int swingModifiers;
	
	public PseudoRawKeyReleaseEvent(short keyCode, byte deviceID, RawWINDOW root, int swingModifiers) {
		super(EventCode.RawKeyRelease);
		this.keyCode = keyCode;
		this.deviceID = deviceID;
		this.root = root;
		this.swingModifiers = swingModifiers;
	}
	
	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		root.debugString(t, "root");
		// The modifiers and the context keyboard map go along with the code, so the builder
		// resolves the key against the current map.
		t.swingKeycode(keyCode, swingModifiers, t.getContext().keyboardMap);
		t.swingModifiers(swingModifiers);
	}
	
	@Override
	public RawRequest createRealRawRequest() {
		return new RawKeyReleaseRequest(keyCode, deviceID, root, swingModifiers);
	}
	
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		
		PseudoRawKeyReleaseEvent event = (PseudoRawKeyReleaseEvent) o;
		
		if (deviceID != event.deviceID) return false;
		if (keyCode != event.keyCode) return false;
		if (swingModifiers != event.swingModifiers) return false;
		// A null root equals only another null root; a non-null root is compared through its own
		// equals.
		return root != null ? root.equals(event.root) : event.root == null;
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (int) keyCode;
		result = 31 * result + (int) deviceID;
		// A null root contributes 0, consistent with equals treating two null roots as equal.
		result = 31 * result + (root != null ? root.hashCode() : 0);
		result = 31 * result + swingModifiers;
		return result;
	}
}
