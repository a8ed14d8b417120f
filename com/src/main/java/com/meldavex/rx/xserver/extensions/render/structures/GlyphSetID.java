/*
 * An XID subclass for glyph sets, whose toStringName returns the fixed label GLYPHSET.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class GlyphSetID extends XID {
	public GlyphSetID(int i) {
		super(i);
	}

	@NotNull
	@Override
	public String toStringName() {
		return "GLYPHSET";
	}
}
