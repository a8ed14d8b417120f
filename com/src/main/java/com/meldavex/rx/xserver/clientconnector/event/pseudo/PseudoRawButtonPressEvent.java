/*
 * A pseudo input event for a button press: button code, device, root window and modifier bits.
 * createRealRawRequest copies the four fields into a RawButtonPressRequest. The annotation leaves
 * out the sequence number, client index and send-event flag, so the constructor passes only the
 * code up. debugEventData prints root, button and modifiers, while equals and hashCode cover all
 * four fields.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawButtonPressRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value = EventCode.RawButtonPress, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawButtonPressEvent extends PseudoRawInputEvent {
	/**
	 * The short holds the full CARD8 range 0..255.
	 */
	@CARD8 public final short buttonCode;
	/**
	 * A signed Java byte, so device IDs above 127 read as negative, as the hashCode note shows.
	 */
	@CARD8 public final byte deviceID;
	
	public final RawWINDOW root;
	/**
	 * A 32-bit modifier mask, compared and hashed as a raw int; only debug output interprets it,
	 * through swingModifiers.
	 */
	@CARD32 public final int swingModifiers;
	
	public PseudoRawButtonPressEvent(short buttonCode, byte deviceID, RawWINDOW root, int swingModifiers) {
		super(EventCode.RawButtonPress);
		this.buttonCode = buttonCode;
		this.deviceID = deviceID;
		this.root = root;
		this.swingModifiers = swingModifiers;
	}
	
	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		root.debugString(t, "root");
		t.decimal("button", buttonCode);
		t.swingModifiers(swingModifiers);
	}
	
	@Override
	public RawRequest createRealRawRequest() {
		// Every field goes across unchanged, in constructor order.
		return new RawButtonPressRequest(buttonCode, deviceID, root, swingModifiers);
	}
	
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		
		PseudoRawButtonPressEvent event = (PseudoRawButtonPressEvent) o;
		
		if (deviceID != event.deviceID) return false;
		if (buttonCode != event.buttonCode) return false;
		if (swingModifiers != event.swingModifiers) return false;
		// A null root equals only another null root, and it hashes as 0 below.
		return root != null ? root.equals(event.root) : event.root == null;
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (int) buttonCode;
		// The byte is sign-extended, so a device of 200 contributes -56.
		result = 31 * result + (int) deviceID;
		result = 31 * result + (root != null ? root.hashCode() : 0);
		result = 31 * result + swingModifiers;
		return result;
	}
	
}
