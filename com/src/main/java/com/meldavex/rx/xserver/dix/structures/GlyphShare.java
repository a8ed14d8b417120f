/*
 * Holds an immutable triple of one font plus a source and a mask character as a value object. Two
 * instances are equal exactly when all three parts are equal. This lets the triple serve as a hash
 * key, since the hash code is built from the same three fields the equality check uses.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.XChar;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies a font together with a source/mask char pair.
 */
public class GlyphShare implements Serializable {
   @NotNull
   private final Font font;
   @NotNull
   private final XChar sourceChar;
   @NotNull
   private final XChar maskChar;


   public GlyphShare(@NotNull Font font, @NotNull XChar sourceChar, @NotNull XChar maskChar) {
      this.font = font;
      this.sourceChar = sourceChar;
      this.maskChar = maskChar;
   }

   @NotNull
   public Font getFont() {
      return font;
   }

   @NotNull
   public XChar getSourceChar() {
      return sourceChar;
   }

   @NotNull
   public XChar getMaskChar() {
      return maskChar;
   }


   /**
    * Both serialization hooks only delegate to the default mechanism, so all three final fields
    * are written and restored as they are.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
   }


   private void readObject(@NotNull final ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
   }

   @Override
   public boolean equals(@Nullable Object o) {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;

      GlyphShare that = (GlyphShare) o;

      if (!font.equals(that.font))
         return false;
      if (!maskChar.equals(that.maskChar))
         return false;
      if (!sourceChar.equals(that.sourceChar))
         return false;

      return true;
   }

   @Override
   public int hashCode() {
      // Combines the fields with the usual 31-multiplier chain in the order font, source and mask,
      // over the same fields equals checks, so equal instances hash alike.
      int result = font.hashCode();
      result = 31 * result + sourceChar.hashCode();
      result = 31 * result + maskChar.hashCode();
      return result;
   }
}
