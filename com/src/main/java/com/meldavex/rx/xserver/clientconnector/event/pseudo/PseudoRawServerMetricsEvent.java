/*
 * Carries server metrics, a Boolean stats marker and a statistics manager as serialized fields,
 * with client index 0 and no send-event flag. Debug output prints metrics and stats through
 * toString, or as null.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.StatisticsManager;
import com.meldavex.rx.identifiable.status.ServerMetrics;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(value=EventCode.ServerMetrics, hasClientIndex=false, hasSequenceNumber=false, hasSendEvent=false)
public class PseudoRawServerMetricsEvent extends RawEvent {
	@SERIALIZE
	public final ServerMetrics metrics;

	@SERIALIZE
	public final Boolean isStats;

	@SERIALIZE
	public final StatisticsManager stats;

	/**
	 * No argument is checked. Metrics and stats may be null and are then printed as null, and all
	 * three are kept by reference.
	 */
	public PseudoRawServerMetricsEvent(ServerMetrics metrics, Boolean isStats, StatisticsManager stats) {
		super(0, EventCode.ServerMetrics, false);
		this.metrics = metrics;
		this.isStats = isStats;
		this.stats = stats;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.description("metrics", metrics == null ? "null" : metrics.toString());
		t.tboolean("isStats", isStats);
		t.description("stats", stats == null ? "null" : stats.toString());
	}
}
