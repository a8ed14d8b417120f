/*
 * Reports that a compared image differs, carrying how many items differed out of the total and the
 * file path involved. Those three values feed the message text and decide equality.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

public class DirectiveImageError extends ReplayError {
	@NotNull
	private static final String KEY = "ERROR_ImagesAreDifferent";
	private final int nDifferent;
	private final int nTotal;
	@NotNull
	private final String filePath;

	public DirectiveImageError(int nDifferent, int nTotal, @NotNull String filePath) {
		this.nDifferent = nDifferent;
		this.nTotal = nTotal;
		this.filePath = filePath;
	}

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		// Array order gives each value its position: 0 is the differing count, 1 the total, 2 the
		// path.
		return new Object[]{nDifferent, nTotal, filePath};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		DirectiveImageError that = (DirectiveImageError) obj;

		if (nDifferent != that.nDifferent) return false;
		if (nTotal != that.nTotal) return false;
		if (!filePath.equals(that.filePath)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds each field into the base hash with the usual 31 multiplier, covering the same
		// fields equals compares.
		int result = super.hashCode();
		result = 31 * result + nDifferent;
		result = 31 * result + nTotal;
		result = 31 * result + filePath.hashCode();
		return result;
	}
}
