/*
 * Reports that a named client failed to connect. The client name and the reason are kept as public
 * fields, passed as the two message parameters, and used for equality.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

public class ReplayClientFailedToConnectError extends ReplayError{
	@NotNull
	private static final String KEY = "ERROR_ClientFailedToConnect";
	
	@NotNull
	public final String client;
	@NotNull
	public final String reason;
	
	public ReplayClientFailedToConnectError(@NotNull String client, @NotNull String reason) {
		this.client = client;
		this.reason = reason;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		// Client comes first and reason second, which is the order the resource text receives them
		// in.
		return new Object[]{client,reason};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Base equality must hold before the client and reason are compared.
		if (!super.equals(obj)) {
			return false;
		}

		ReplayClientFailedToConnectError that = (ReplayClientFailedToConnectError) obj;

		if (!client.equals(that.client)) {
			return false;
		}
		return reason.equals(that.reason);
	}

	@Override
	public int hashCode() {
		// Starts from the base hash so that equal errors, which also match on base state, hash
		// alike.
		int result = super.hashCode();
		result = 31 * result + client.hashCode();
		result = 31 * result + reason.hashCode();
		return result;
	}
}
