/*
 * Reports a problem with the root visual, carrying the visual's name as a public field and as the
 * only message parameter.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

public class RootVisualError extends ReplayError {
	private static final String KEY = "ERROR_RootVisual";
	@NotNull
	public final String visual;

	public RootVisualError(@NotNull String visual) {

		this.visual = visual;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		return new Object[]{visual};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Base state must match too, not just the visual.
		if (!super.equals(obj)) {
			return false;
		}

		RootVisualError that = (RootVisualError) obj;

		return visual.equals(that.visual);
	}

	@Override
	public int hashCode() {
		// The hash mixes the base hash and the visual, so it agrees with equals.
		int result = super.hashCode();
		result = 31 * result + visual.hashCode();
		return result;
	}
}
