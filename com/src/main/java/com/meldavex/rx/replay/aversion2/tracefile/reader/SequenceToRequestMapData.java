package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.IHasSequenceNumber;

import org.jetbrains.annotations.Nullable;

/**
 * This interface represents the core of the SequenceToRequestMap that is only
 * concerned about providing a lookup of sequence number to request.  Two
 * implementations exist.  A simple list-impl, which searches linearly on lookups,
 * vs an array which uses a binary search (which has to handle wrapping) for the lookups.
 */
public interface SequenceToRequestMapData {

	/**
	 * Adds a request as the newest entry.
	 */
	void register(IHasSequenceNumber request);

	/**
	 * Drops every entry older than the one holding this number and keeps that entry; an unknown
	 * number leaves the data unchanged.
	 */
	void discardToSequence(long sequenceNumber);

	/**
	 * Returns null when no entry holds this number.
	 */
	IHasSequenceNumber lookup(long sequenceNumber);

	@Nullable
	IHasSequenceNumber lookupLast();

	@Nullable
	BasePacket getLastTimingResponse();

	void setLastTimingResponse(@Nullable BasePacket lastTimingResponse);

	int size();

	IHasSequenceNumber getFirst();

	void clear();

}
