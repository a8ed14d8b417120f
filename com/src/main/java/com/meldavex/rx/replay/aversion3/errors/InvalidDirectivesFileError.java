/*
 * Carries the path of an unreadable directives file as the single parameter of its resource key.
 * Instances are equal when the class, the superclass state and the path all match.
 */
package com.meldavex.rx.replay.aversion3.errors;

import org.jetbrains.annotations.NotNull;

/**
 * The directives file at the given path could not be read.
 */
public class InvalidDirectivesFileError extends ReplayError {
	@NotNull
	private static final String KEY = "ERROR_InvalidDirectivesFile";

	@NotNull
	public final String path;

	public InvalidDirectivesFileError(@NotNull String path) {
		this.path = path;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		// The path is passed exactly as given.
		return new Object[]{path};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing exact classes keeps subclasses from ever being equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		InvalidDirectivesFileError that = (InvalidDirectivesFileError) obj;

		// path is @NotNull, so equals is called on it directly.
		return path.equals(that.path);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Uses the same fields as equals, combined with 31.
		result = 31 * result + path.hashCode();
		return result;
	}
}
