/*
 * Wraps a client glyph id as a value key for glyph-set lookups: equal ids give equal keys, and the
 * id itself serves as the hash code.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Key of a glyph within its glyph set: the glyph id the client assigned to it.
 */
public final class GlyphSignature implements Serializable {

	private final int glyphID;

	public GlyphSignature(int glyphID) {
		this.glyphID = glyphID;
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return glyphID == ((GlyphSignature) o).glyphID;
	}

	@Override
	public int hashCode() {
		return glyphID;
	}
}
