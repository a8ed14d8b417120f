/*
 * Picture repeat modes. Pad and Reflect are rejected for versions 0.0 through 0.9, while None and
 * Regular always pass the version check.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.dix.structures.MajorMinor;

import org.jetbrains.annotations.NotNull;

public enum Repeat {
	None,
	Regular,
	Pad,
	Reflect;

	public boolean isInvalidForVersion(@NotNull MajorMinor version) {
		return (version.major == 0 && version.minor < 10) && (this.ordinal() >= Pad.ordinal());
	}
}
