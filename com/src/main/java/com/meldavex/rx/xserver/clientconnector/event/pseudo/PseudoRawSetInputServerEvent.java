/*
 * Selects which input event server to use, stored as a single INT32 with no client index in the
 * header. equals, hashCode and the debug output are all based on that value and the base event
 * state.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value=EventCode.SetInputServer, hasClientIndex = false, hasSequenceNumber = false, hasSendEvent = false)
public class PseudoRawSetInputServerEvent extends RawEvent {
	/**
	 * Stored as a signed 32-bit value. The debug output prints it in decimal under "Input event
	 * Xserver".
	 */
	@INT32 public final int inputEventServer;

	public PseudoRawSetInputServerEvent(int inputEventServer) {
		super(0, EventCode.SetInputServer, false);
		this.inputEventServer = inputEventServer;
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

		PseudoRawSetInputServerEvent that = (PseudoRawSetInputServerEvent)o;

		return inputEventServer == that.inputEventServer;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + inputEventServer;
		return result;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("Input event Xserver ", inputEventServer);
	}
}
