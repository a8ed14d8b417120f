/*
 * Input event that sets latching-key behaviour for a root window: one flag for whether Caps Lock
 * is set and one for whether keys are released. createRealRawRequest copies the three values into
 * a RawSetLatchingKeysRequest in the same order. The PseudoRawInputEvent constructor takes only
 * the event code, and equality uses all three fields plus the base state.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetLatchingKeysRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value=EventCode.SetLatchingKeys, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawSetLatchingKeysEvent extends PseudoRawInputEvent {
	/**
	 * equals and hashCode accept a null root and count two null roots as equal.
	 */
	public final RawWINDOW root;
	/**
	 * Holds an XBoolean as an int. The debug output treats any nonzero value as true, so 1 prints
	 * "Caps Lock set: true".
	 */
	@ENUM(XBoolean.class) public final int capsLockSet;
	@ENUM(XBoolean.class) public final int releaseKeys;

	public PseudoRawSetLatchingKeysEvent(RawWINDOW root, int capsLockSet, int releaseKeys){
		super(EventCode.SetLatchingKeys);
		this.root = root;
		this.capsLockSet = capsLockSet;
		this.releaseKeys = releaseKeys;
	}

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(@Nullable Object o) {
		if(this == o) {
			return true;
		}
		if(o == null || getClass() != o.getClass()) {
			return false;
		}
		if(!super.equals(o)) {
			return false;
		}

		PseudoRawSetLatchingKeysEvent that = (PseudoRawSetLatchingKeysEvent)o;

		return capsLockSet == that.capsLockSet && releaseKeys == that.releaseKeys && (root != null ? root.equals(that.root) : that.root == null);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (root != null ? root.hashCode() : 0);
		result = 31 * result + capsLockSet;
		result = 31 * result + releaseKeys;
		return result;
	}

	/**
	 * Copies the fields unchanged, so the request and the event always agree on root and both
	 * flags.
	 */
	@Override
	public RawRequest createRealRawRequest() {
		return new RawSetLatchingKeysRequest(root, capsLockSet, releaseKeys);
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		// Calls debugString on root directly before printing the two flags as nonzero tests.
		root.debugString(t, "root");
		t.tboolean("Caps Lock set", capsLockSet != 0);
		t.tboolean("release keys", releaseKeys != 0);
	}
}
