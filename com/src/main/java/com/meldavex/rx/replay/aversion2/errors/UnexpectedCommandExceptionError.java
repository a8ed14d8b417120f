/*
 * Reports that a command raised an unexpected exception. The command and the exception message are
 * kept as public fields, passed in that order as the two message parameters, and used for
 * equality.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

public class UnexpectedCommandExceptionError extends ReplayError {
	private static final String KEY = "ERROR_UnexpectedCommandException";

	@NotNull
	public final String command;

	@NotNull
	public final String message;

	public UnexpectedCommandExceptionError(@NotNull String command, @NotNull String message) {

		this.command = command;
		this.message = message;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		return new Object[]{command, message};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Base equality is checked before the command and message.
		if (!super.equals(obj)) {
			return false;
		}

		UnexpectedCommandExceptionError that = (UnexpectedCommandExceptionError) obj;

		if (!command.equals(that.command)) {
			return false;
		}
		return message.equals(that.message);
	}

	@Override
	public int hashCode() {
		// The base hash is seeded first so that equal errors, which agree on base state, get equal
		// hashes.
		int result = super.hashCode();
		result = 31 * result + command.hashCode();
		result = 31 * result + message.hashCode();
		return result;
	}
}
