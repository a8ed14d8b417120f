/*
 * Adds glyph-list validation to the shared composite edits. The constructor keeps the raw glyph
 * items and wraps the default glyph set. `subclassEdit`, which `CompositeEdit.edit` runs,
 * validates that default set and then walks the items in order. A glyph-set item changes the set
 * used for all later items, and every other item becomes a `GlyphItem` holding its resolved glyphs
 * and its deltas. Callers read the result through `getVCommands` once `edit` has finished.
 */
package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.IRawGlyphItem;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.render.datatypes.GLYPHSET;
import com.meldavex.rx.xserver.extensions.render.structures.Glyph;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphItem;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSet;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSignature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits for glyph composites.
 */
public class CompositeEditGlyph extends CompositeEdit {
   /**
    * Raw items in request order. The order matters because a set switch affects only the items
    * after it.
    */
   protected final IRawGlyphItem[] glyphItems;
   protected final @NotNull GLYPHSET glyphset; // default set to use


   // validated edits
   private @Nullable GlyphSet vGlyphSet;
   /**
    * Holds one entry for each item that is not a glyph set; set-switch items produce no entry.
    */
   private @Nullable List<GlyphItem> vCommands;

   public CompositeEditGlyph(
      ExtensionRequest request,
      short rawOp,
      @NotNull RawPICTURE rawSrc,
      @NotNull RawPICTURE rawDst,
      @NotNull RawPICTFORMAT rawMask,
      short srcX,
      short srcY,
      @NotNull RawGLYPHSET rawGlyphset,
      IRawGlyphItem[] items) {
      super(request, rawOp, rawSrc, rawDst, rawMask, srcX, srcY);
      glyphItems = items;
      this.glyphset = new GLYPHSET(request, rawGlyphset);
      vGlyphSet = null;
      vCommands = null;
   }

   /**
    * Only valid after `edit()` has completed; before that the assert fails, or null is returned
    * when assertions are off.
    */
   public @NotNull List<GlyphItem> getVCommands() {
      assert vCommands != null;
      //noinspection ConstantConditions
      return vCommands;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      CompositeEditGlyph that = (CompositeEditGlyph) o;

      if (!glyphset.equals(that.glyphset)) return false;
      // Raw items are compared element by element with `Arrays.equals`, and then the validated
      // results are compared, so edit state affects equality.
      if (!Arrays.equals(glyphItems, that.glyphItems)) return false;
      if (vCommands != null ? !vCommands.equals(that.vCommands) : that.vCommands != null)
         return false;
      //noinspection RedundantIfStatement
      if (vGlyphSet != null ? !vGlyphSet.equals(that.vGlyphSet) : that.vGlyphSet != null)
         return false;

      return true;
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + Arrays.hashCode(glyphItems);
      result = 31 * result + glyphset.hashCode();
      result = 31 * result + (vGlyphSet != null ? vGlyphSet.hashCode() : 0);
      result = 31 * result + (vCommands != null ? vCommands.hashCode() : 0);
      return result;
   }

   @Override
   protected void subclassEdit() throws ErrorException {
      vGlyphSet = glyphset.validate();

      vCommands = new ArrayList<GlyphItem>();
      // Starts with the default set. For example, the items [glyphs a, b], [set S2], [glyph c]
      // resolve a and b in the default set and c in S2, which gives two commands.
      GlyphSet currentSet = vGlyphSet;
      for (IRawGlyphItem item : glyphItems) {
         if (item.isGlyphSet()) {
            // a glyphset item switches the set used by the following glyphs
            GLYPHSET protocolItem = new GLYPHSET(request, item.getGlyphable());
            // A failed validation throws `ErrorException` and ends the whole edit, leaving
            // `vCommands` holding only the commands built so far.
            currentSet = protocolItem.validate();
         } else {
            Glyph[] glyphs = new Glyph[item.getNGlyphs()];
            for (int i = 0; i < glyphs.length; i += 1) {
               GlyphSignature signature = new GlyphSignature(item.getGlyph(i));
               if (!currentSet.isGlyphPresent(signature)) {
                  // The error value is the glyph's index `i` within this item, not its position in
                  // the whole request.
                  throw new ErrorException("Glyph signature does not exist in set " + currentSet.getXID().toString(),
                     ErrorCode.RenderGlyph, i);
               }
               glyphs[i] = currentSet.getGlyph(signature);
            }
            // The deltas are copied unchanged from the raw item.
            GlyphItem command = new GlyphItem(item.getDeltaX(), item.getDeltaY(), glyphs);
            vCommands.add(command);
         }
      }

   }
}
