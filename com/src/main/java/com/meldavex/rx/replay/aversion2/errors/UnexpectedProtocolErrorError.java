/*
 * Reports an unexpected protocol error for a client at a given sequence number. Both values are
 * passed as message parameters, client first, and are used to compare instances.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

public class UnexpectedProtocolErrorError extends ReplayError {
	@SuppressWarnings("WeakerAccess")
	protected static final String KEY = "ERROR_UnexpectedProtocolError";

	@NotNull
	public final String client;

	/**
	 * Held boxed so that equals and hashCode can call Long methods directly; the constructor boxes
	 * the primitive it receives.
	 */
	@NotNull
	public final Long sequence;

	/**
	 * Static factory that gives the same result as calling the constructor.
	 */
	public static UnexpectedProtocolErrorError build(@NotNull String client, long sequence) {

		return new UnexpectedProtocolErrorError(client, sequence);

	}

	public UnexpectedProtocolErrorError(@NotNull String client, long sequence) {

		this.client = client;
		this.sequence = sequence;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		return new Object[]{client, sequence};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		UnexpectedProtocolErrorError that = (UnexpectedProtocolErrorError) obj;

		if (!client.equals(that.client)) {
			return false;
		}
		// Long.equals compares values, so two errors with sequence 42 match even though each was
		// boxed separately.
		return sequence.equals(that.sequence);
	}

	@Override
	public int hashCode() {
		// The base hash is seeded first, then client and sequence are folded in, mirroring equals.
		int result = super.hashCode();
		result = 31 * result + client.hashCode();
		result = 31 * result + sequence.hashCode();
		return result;
	}
}
