/*
 * Reports an unexpected response to a command. The command and the response are kept as public
 * fields, passed in that order as the two message parameters, and used for equality.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

public class UnexpectedCommandResponseError extends ReplayError {
	private static final String KEY = "ERROR_UnexpectedCommandResponse";

	@NotNull
	public final String command;

	@NotNull
	public final String response;

	public UnexpectedCommandResponseError(@NotNull String command, @NotNull String response) {

		this.command = command;
		this.response = response;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		return new Object[]{command, response};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Base equality is checked before the command and response.
		if (!super.equals(obj)) {
			return false;
		}

		UnexpectedCommandResponseError that = (UnexpectedCommandResponseError) obj;

		if (!command.equals(that.command)) {
			return false;
		}
		return response.equals(that.response);
	}

	@Override
	public int hashCode() {
		// The base hash is seeded first so that equal errors, which agree on base state, get equal
		// hashes.
		int result = super.hashCode();
		result = 31 * result + command.hashCode();
		result = 31 * result + response.hashCode();
		return result;
	}
}
