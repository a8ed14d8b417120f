/*
 * Holds the glyphs of one glyph set, together with the set's XID and the picture format that its
 * glyph images use. Callers store glyphs with addGlyph, which builds each Glyph with a reference
 * back to this set. They read glyphs with getGlyph or isGlyphPresent and remove them with
 * freeGlyph. The glyph map is the only state that changes; xid and format are fixed at
 * construction.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHINFO;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collection of glyphs for a font; can be used to create "objects" from which text can be
 * drawn
 */
public class GlyphSet implements IHasXID, Serializable, IResourceObject {

	@NotNull
	private final GlyphSetID xid;

	@NotNull
	private final IPictFormInfo format; // Similar to visual info

	@NotNull
	private final Map<GlyphSignature, Glyph> glyphs;

	public GlyphSet(@NotNull GlyphSetID xid, @NotNull IPictFormInfo format) {
		this.xid = xid;
		this.format = format;
		this.glyphs = new HashMap<GlyphSignature, Glyph>();
	}

	/**
	 * The format of this glyphset
	 */
	@NotNull
	public IPictFormInfo getFormat() {
		return this.format;
	}


	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		GlyphSet glyphSet = (GlyphSet) o;

		// Equality also covers the stored glyphs, so two sets with the same XID and format stop
		// being equal once their glyph maps differ.
		return format.equals(glyphSet.format) && glyphs.equals(glyphSet.glyphs) && xid.equals(glyphSet.xid);
	}

	@Override
	public int hashCode() {
		int result = xid.hashCode();
		result = 31 * result + format.hashCode();
		result = 31 * result + glyphs.hashCode();
		return result;
	}

	@Override
	public XID getXID() {
		return xid;
	}

	/**
	 * Create a glyph from the given info and image and store it under its signature
	 */
	public void addGlyph(@NotNull GlyphSignature signature, @NotNull RawGLYPHINFO info, @NotNull ImageBuffer rawImage) {
		glyphs.put(signature, new Glyph(this, info, rawImage));
	}

	public void freeGlyph(GlyphSignature signature) {
		glyphs.remove(signature);
	}

	public Glyph getGlyph(GlyphSignature signature) {
		// Returns null when no glyph is stored under the signature, for example after freeGlyph
		// has removed it.
		return glyphs.get(signature);
	}

	public boolean isGlyphPresent(GlyphSignature signature) {
		return glyphs.keySet().contains(signature);
	}
}
