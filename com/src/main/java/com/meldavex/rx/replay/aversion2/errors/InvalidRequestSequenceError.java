/*
 * Records two sequence numbers for one replayed request, the actual one first and the expected one
 * second. It passes them, in that order, as the message parameters for its resource key. equals
 * and hashCode cover both numbers and the superclass state.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

/**
 * The sequence number the server gave a replayed request, converted to the trace's numbering, is past the one traced for it.
 */
public class InvalidRequestSequenceError extends ReplayError {
	@NotNull
	private static final String KEY = "ERROR_InvalidRequestSequence";

	public final long actualSequence;

	public final long expectedSequence;

	public InvalidRequestSequenceError(long actualSequence, long expectedSequence) {
		this.actualSequence = actualSequence;
		this.expectedSequence = expectedSequence;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		// The order of this array decides which value fills which placeholder in the resource
		// text.
		return new Object[]{actualSequence, expectedSequence};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An exact class match is required, so a subclass instance is never equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		InvalidRequestSequenceError that = (InvalidRequestSequenceError) obj;

		// Both numbers must match; swapping them gives a different error.
		return actualSequence == that.actualSequence && expectedSequence == that.expectedSequence;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Long.hashCode folds the high and low 32 bits together, so both halves of each number
		// affect the hash.
		result = 31 * result + Long.hashCode(actualSequence);
		result = 31 * result + Long.hashCode(expectedSequence);
		return result;
	}
}
