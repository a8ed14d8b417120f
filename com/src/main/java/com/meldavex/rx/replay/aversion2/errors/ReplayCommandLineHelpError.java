/*
 * Carries a command-line value that led to help being shown, passing it as the only message
 * parameter and using it for equality.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

public class ReplayCommandLineHelpError extends ReplayError {
	@NotNull
	private static final String KEY = "ERROR_ReplayCommandLineHelp";
	@NotNull
	private final String badValue;

	public ReplayCommandLineHelpError(@NotNull String badValue) {
		this.badValue = badValue;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		return new Object[]{badValue};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Fails fast when the base parts differ, before the stored value is compared.
		if (!super.equals(obj)) return false;

		ReplayCommandLineHelpError that = (ReplayCommandLineHelpError) obj;

		if (!badValue.equals(that.badValue)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the base hash with the value's hash, matching what equals checks.
		int result = super.hashCode();
		result = 31 * result + badValue.hashCode();
		return result;
	}
}
