/*
 * Carries whether the server should run headless as one XBoolean int, with no client index in its
 * header. equals and hashCode take that flag and the base event state into account.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value = EventCode.SetHeadState, hasClientIndex = false, hasSequenceNumber = false, hasSendEvent = false)
public class PseudoRawSetHeadStateEvent extends RawEvent {
	@ENUM(XBoolean.class) public final int headless;

	public PseudoRawSetHeadStateEvent(int headless) {
		super(0, EventCode.SetHeadState, false);
		this.headless = headless;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		// Any nonzero value prints as true, for example 1 or 2, and only 0 prints as false.
		t.tboolean("headless", headless != 0);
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

		PseudoRawSetHeadStateEvent that = (PseudoRawSetHeadStateEvent)o;

		return headless == that.headless;
	}

	@Override
	public int hashCode() {
		// Combines the base hash with headless using the multiplier 31, covering the same fields
		// equals compares.
		int result = super.hashCode();
		result = 31 * result + headless;
		return result;
	}
}
