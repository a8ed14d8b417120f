/*
 * Carries a flush-client-output event with a client index and a sequence number, plus two
 * boolean-like flags, throttle and sync. Both flags are held as ints and tagged with the XBoolean
 * enum. equals and hashCode extend the superclass versions with both flags, so two events match
 * only when the inherited state and both flags agree.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@Historical
@EventProtocol(value = EventCode.FlushClientOutput, hasSendEvent = false)
public class PseudoRawFlushClientOutputEvent_3_0_130 extends RawEventWithSequence {
	/**
	 * A plain int tagged with XBoolean, so debug output prints it through that enum rather than as
	 * a bare number.
	 */
	@ENUM(XBoolean.class)
	public final int throttle;
	@ENUM(XBoolean.class)
	public final int sync;
	
	public PseudoRawFlushClientOutputEvent_3_0_130(int clientIndex, long sequenceNumber, int throttle, int sync) {
		super(clientIndex, EventCode.FlushClientOutput, false, sequenceNumber);
		this.throttle = throttle;
		this.sync = sync;
	}
	
	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.enumeration("Throttled ", throttle, XBoolean.class);
		t.enumeration("Synchronized ", sync, XBoolean.class);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// The superclass compares the inherited state first; the two flags are checked only after
		// that passes.
		if (!super.equals(o)) return false;
		
		PseudoRawFlushClientOutputEvent_3_0_130 that = (PseudoRawFlushClientOutputEvent_3_0_130) o;
		
		if (sync != that.sync) return false;
		if (throttle != that.throttle) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		// Folds throttle and then sync into the superclass hash with multiplier 31; for example,
		// super hash 1, throttle 1 and sync 0 give 31*(31*1+1)+0 = 992.
		int result = super.hashCode();
		result = 31 * result + throttle;
		result = 31 * result + sync;
		return result;
	}
}
