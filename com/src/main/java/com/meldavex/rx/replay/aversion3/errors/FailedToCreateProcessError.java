/*
 * Carries the command line of a process that could not be started as the single parameter of its
 * resource key. equals and hashCode cover the superclass state and the command line.
 */
package com.meldavex.rx.replay.aversion3.errors;

import org.jetbrains.annotations.NotNull;

/**
 * The process for the configured command line could not be started.
 */
public class FailedToCreateProcessError extends ReplayError {
	@NotNull
	private static final String KEY = "ERROR_FailedToCreateProcess";

	@NotNull
	public final String commandLine;

	public FailedToCreateProcessError(@NotNull String commandLine) {
		this.commandLine = commandLine;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		// The command line is the only message parameter.
		return new Object[]{commandLine};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An exact class match is required, so subclasses never compare equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		FailedToCreateProcessError that = (FailedToCreateProcessError) obj;

		// commandLine is @NotNull, so it is compared without a null check.
		return commandLine.equals(that.commandLine);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Combines the superclass hash with the command line's hash by 31, consistent with equals.
		result = 31 * result + commandLine.hashCode();
		return result;
	}
}
