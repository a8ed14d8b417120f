/*
 * A list of glyphs together with a 16-bit x and y offset. Two items are equal when both offsets
 * match and their glyph arrays match element by element using Glyph.equals; hashCode mixes the
 * same values, so equal items hash alike.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import java.io.Serializable;
import java.util.Arrays;

public class GlyphItem implements Serializable {

   public final short offsetX;
   public final short offsetY;
   public final Glyph[] glyphs;

   public GlyphItem(short x, short y, Glyph[] glyphs) {
      this.offsetX = x;
      this.offsetY = y;
      this.glyphs = glyphs;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null || getClass() != obj.getClass()) return false;

      GlyphItem that = (GlyphItem) obj;
      return (offsetX == that.offsetX) && (offsetY == that.offsetY) && Arrays.equals(glyphs, that.glyphs);
   }

   @Override
   public int hashCode() {
      int result = offsetX;
      result = 31 * result + offsetY;
      result = 31 * result + Arrays.hashCode(glyphs);
      return result;
   }
}
