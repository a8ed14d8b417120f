/*
 * Lists the composite operators, where each constant's ordinal doubles as its operator code. The
 * RESERVED constants fill unused codes so that later ordinals stay aligned, for example
 * DisjointClear at ordinal 16 (0x10). The methods classify an operator by its name, by protocol
 * version, and by whether the destination needs alpha.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.dix.structures.MajorMinor;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collection of picture operations that can be used by picture Composite requests
 */
@SuppressWarnings("unused")
public enum PictOp {
	Clear, // 0x00
	Src,
	Dst,
	Over,
	OverReverse,
	In,
	InReverse,
	Out, // 0x07
	OutReverse,
	Atop,
	AtopReverse,
	Xor,
	Add,
	Saturate, // 0x0d
	RESERVED14,
	RESERVED15,
	DisjointClear, // 0x10
	DisjointSrc,
	DisjointDst,
	DisjointOver,
	DisjointOverReverse,
	DisjointIn,
	DisjointInReverse,
	DisjointOut, // 0x17
	DisjointOutReverse,
	DisjointAtop,
	DisjointAtopReverse,
	DisjointXor, // 0x1b
	RESERVED_ALPHACOPY,
	RESERVED_INFORCA, // 0x1d
	RESERVED30,
	RESERVED31,
	ConjointClear, // 0x20
	ConjointSrc,
	ConjointDst,
	ConjointOver,
	ConjointOverReverse,
	ConjointIn,
	ConjointInReverse,
	ConjointOut, // 0x27
	ConjointOutReverse,
	ConjointAtop,
	ConjointAtopReverse,
	ConjointXor;

	/**
	 * Holds the only operators for which isDestAlphaOptional returns false.
	 */
	private static final Set<PictOp> DEST_REQUIRES_ALPHA = EnumSet.of(
		InReverse, OutReverse, AtopReverse, Xor
	);

	public boolean isReserved() {
		return toString().startsWith("RESERVED");
	}

	public boolean isInvalidForVersion(@NotNull MajorMinor version) {
		// Only versions with major 0 and minor below 2 reject anything. Under version 0.1,
		// DisjointOver (ordinal 19) is invalid while Saturate (ordinal 13) passes.
		return version.major == 0 && version.minor < 2 && this.ordinal() >= DisjointClear.ordinal();
	}


	public boolean isDestAlphaOptional() {
		return !DEST_REQUIRES_ALPHA.contains(this);
	}
}
