/*
 * Reports one client disconnect. ReplayError is handed a resource key and the client index as the
 * only parameter. equals and hashCode combine ReplayError's state with the index.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

/**
 * A traced client's connection closed while its packets were still being played back.
 */
public class ClientDisconnectedError extends ReplayError {
	@NotNull
	private static final String KEY = "ERROR_ClientDisconnected";

	public final int clientIndex;

	public ClientDisconnectedError(int clientIndex) {
		this.clientIndex = clientIndex;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		// The index is the single message parameter.
		return new Object[]{clientIndex};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing exact classes means an instance of a subclass is never equal to this class.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		ClientDisconnectedError that = (ClientDisconnectedError) obj;

		return clientIndex == that.clientIndex;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Mixes the index into the superclass hash with the usual factor of 31, keeping it
		// consistent with equals.
		result = 31 * result + clientIndex;
		return result;
	}
}
