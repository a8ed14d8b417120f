/*
 * Maps cursor bit images to the glyph-sharing record they were built from. A cursor made from the
 * same font, source character and mask character can then reuse existing bits. Lookup compares the
 * font and both characters by reference. The map has weak keys, so an entry disappears once
 * nothing else holds its CursorBits. The map is transient and is rebuilt empty on deserialization,
 * and equality ignores it, so any two managers compare equal.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.XChar;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SharedGlyphManager implements Serializable {

  @OmitFromEqualsAndHashCode private transient Map<CursorBits, GlyphShare> sharedGlyphs = new WeakHashMap<CursorBits, GlyphShare>();

  @Nullable
  public synchronized CursorBits findShareableGlyph( Font pf, XChar sourceChar, XChar maskChar ) {
    for (Map.Entry<CursorBits, GlyphShare> entry : sharedGlyphs.entrySet()) {
      GlyphShare share = entry.getValue();
      if(share.getFont() == pf && share.getSourceChar() == sourceChar && share.getMaskChar() == maskChar) {
        return entry.getKey();
      }
    }
    return null;
  }

  public synchronized void addShareableGlyph( CursorBits result, GlyphShare shared ) {
    sharedGlyphs.put( result, shared );
  }

  private void readObject( @NotNull ObjectInputStream in ) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Transient fields are not restored and their initializers do not run during deserialization,
    // so without this line the map would be null after reading.
    sharedGlyphs = new WeakHashMap<CursorBits, GlyphShare>();
  }

  private void writeObject( @NotNull ObjectOutputStream out ) throws IOException {
    out.defaultWriteObject();
  }

  @Override
  public boolean equals( @Nullable Object o ) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash keeps hashCode consistent with equals, which treats all instances as equal.
    return 0;
  }
}
