/*
 * Wraps one free-text detail line as the single parameter of its resource key. Instances are equal
 * when their classes match exactly, the superclass state is equal and the text is equal.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

/**
 * One line of detail reported along with a playback failure; the text is shown as given.
 */
public class ReplayInfoError extends ReplayError {
	@NotNull
	private static final String KEY = "ERROR_ReplayInfo";

	@NotNull
	public final String info;

	public ReplayInfoError(@NotNull String info) {
		this.info = info;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		// The text is the only parameter.
		return new Object[]{info};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class comparison rules out equality with subclasses.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		ReplayInfoError that = (ReplayInfoError) obj;

		// info is @NotNull, so it is compared without a null check.
		return info.equals(that.info);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Combines the superclass hash with the text's hash by 31, matching equals.
		result = 31 * result + info.hashCode();
		return result;
	}
}
