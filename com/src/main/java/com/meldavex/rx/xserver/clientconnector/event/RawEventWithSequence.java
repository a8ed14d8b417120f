/*
 * Adds the sequence number to the event base. getSequence returns it instead of 0, and the debug
 * header prints it right after the detail byte.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for events that carry the sequence number of the last request the client sent.
 */
public abstract class RawEventWithSequence extends RawEvent {

	public final long sequence;

	protected RawEventWithSequence(int clientIndex, @NotNull EventCode eventCode, boolean sendEvent, long sequence) {
		super(clientIndex, eventCode, sendEvent);
		this.sequence = sequence;
	}

	@Override
	public long getSequence() {
		return sequence;
	}

	@Override
	protected void debugEventHeader(@NotNull ProtocolDebugBuilder t) {
		t.decimal("sequence number", sequence);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawEventWithSequence that = (RawEventWithSequence) o;
		return sequence == that.sequence;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds the long into an int by XORing its two halves. A sequence of 2^32 + 2 gives 1 ^ 2
		// = 3, while a sequence of 5 hashes to 5.
		result = 31 * result + (int) (sequence ^ (sequence >>> 32));
		return result;
	}
}
