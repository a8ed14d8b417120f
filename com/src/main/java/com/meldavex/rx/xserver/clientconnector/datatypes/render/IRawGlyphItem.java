/*
 * Common read access for a glyph item, which carries either a glyph set or x/y deltas plus glyph
 * indices.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import java.io.Serializable;

public interface IRawGlyphItem extends Serializable {
	public boolean isGlyphSet();
	public RawGLYPHSET getGlyphable();
	public short getDeltaX();
	public short getDeltaY();
	public int getNGlyphs();
	public int getGlyph(int i);
}
