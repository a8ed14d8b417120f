/*
 * Immutable triple of horizontal resolution, vertical resolution and point size, compared and
 * hashed by value.
 */
package com.meldavex.rx.fsprotocol.nio;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"PointlessArithmeticExpression", "UnnecessaryLocalVariable"})
public class Resolution {
	public final int xRes;
	public final int yRes;
	public final int pointSize;

	// Builds a new array on each call, so callers may change it freely. 10 * 12 evaluates to 120.
	public static Resolution[] getDefaultResolutions() {
		return new Resolution[] {
			new Resolution(75, 75, 10 * 12),
			new Resolution(100, 100, 10 * 12),
		};
	}

	public Resolution(int xRes, int yRes, int pointSize) {
		this.xRes = xRes;
		this.yRes = yRes;
		this.pointSize = pointSize;
	}

	@Override
	public String toString() {
		return "xResolution=" + xRes + ", yResolution=" + yRes + ", pointSize=" + pointSize;
	}

	@SuppressWarnings({"RedundantIfStatement", "SimplifiableIfStatement"})
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		Resolution that = (Resolution)obj;

		if (pointSize != that.pointSize) return false;
		if (xRes != that.xRes) return false;
		if (yRes != that.yRes) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier hash. For example, (75, 75, 120) gives (75·31 + 75)·31 +
		// 120 = 74520.
		int result = xRes;
		result = 31 * result + yRes;
		result = 31 * result + pointSize;
		return result;
	}
}
