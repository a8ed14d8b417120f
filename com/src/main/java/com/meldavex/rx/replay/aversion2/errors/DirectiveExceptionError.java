/*
 * Carries a directive failure's text as the single parameter under its resource key. Equality
 * requires the same class, equal superclass state and an equal message.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

/**
 * A directive failed while it ran; the message is the failure's own text.
 */
public class DirectiveExceptionError extends ReplayError {
	@NotNull
	private static final String KEY = "ERROR_DirectiveException";

	@NotNull
	public final String message;

	public DirectiveExceptionError(@NotNull String message) {
		this.message = message;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		// The text is passed on unchanged as the only parameter.
		return new Object[]{message};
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

		DirectiveExceptionError that = (DirectiveExceptionError) obj;

		// The message is @NotNull, so equals is called on it without a null check.
		return message.equals(that.message);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Hashes the same fields equals compares, combined with 31.
		result = 31 * result + message.hashCode();
		return result;
	}
}
