/*
 * Carries a single signed 64-bit value as a latency-result event, built directly on RawEvent with
 * index 0. It overrides neither equals nor hashCode, so both come from RawEvent or its ancestors.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT64;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(value = EventCode.LatencyResult, hasClientIndex = false, hasSequenceNumber = false, hasSendEvent = false)
public class PseudoRawLatencyResultEvent extends RawEvent {
	
	/**
	 * INT64 matches Java's signed 64-bit long, so the value is stored without narrowing.
	 */
	@INT64 public final long nanosSent;
	
	public PseudoRawLatencyResultEvent(long nanosSent) {
		super(0, EventCode.LatencyResult, false);
		this.nanosSent = nanosSent;
	}
	
	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("nanos-sent", nanosSent);
	}
}
