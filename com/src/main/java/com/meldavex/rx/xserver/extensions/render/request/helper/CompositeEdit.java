/*
 * Validates the operands that every Render composite-style request shares and keeps the validated
 * results for later steps. The constructor only wraps the raw op, source, destination and mask
 * format in protocol types. `edit()` must run before any `getV*` accessor is used. It validates
 * each wrapper, checks that source and destination share a screen, and then calls `subclassEdit`
 * for the operands specific to each request. A static set, built once when the class loads,
 * records which ops need masks, and `requiresMasks` reads it.
 */
package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTFORMAT;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTOP;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.pictops.factorcalc.FactorCalcFactory;
import com.meldavex.rx.xserver.extensions.render.pictops.factorcalc.IFactorCalc;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeUtil;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits for generic ops.  This class is largely about allowing grouping of edits that can
 * be shared across all of the composite requests, while allowing extending the editing with subsets.
 */
public abstract class CompositeEdit {

   /**
    * Holds each op whose factor B, taken at a half-strength mask, is neither 1.0 nor 0.5;
    * `requiresMasks` checks the validated op against this set.
    */
   private static final EnumSet<PictOp> opsRequiringMasks;

   static {
      opsRequiringMasks = EnumSet.noneOf(PictOp.class);
      for (PictOp op : EnumSet.allOf(PictOp.class)) {
         IFactorCalc calc = FactorCalcFactory.build(op);
         // Ops with no factor calculator are skipped, so they are never treated as needing masks.
         if (calc == null)
            continue;
         Float factorB = calc.getFactorB(0, 128); // 50% mask value
         // For example, an op whose factor B at mask 128 comes out as 0.25 is added to the set,
         // while one that returns exactly 1.0 or 0.5 is not.
         if (Float.compare(factorB, 1.0f) != 0 && Float.compare(factorB, .5f) != 0)
            opsRequiringMasks.add(op);
      }
   }

   /**
    * Left out of `equals` and `hashCode`. Subclasses use it to build more protocol wrappers, and
    * `CompositeRequest` uses it to send exposures.
    */
   protected final @OmitFromEqualsAndHashCode
   ExtensionRequest request;

   protected final @NotNull PICTOP op;
   protected final @NotNull PICTURE src;
   protected final @NotNull PICTURE dst;
   protected final @NotNull PICTFORMAT maskFormat;
   protected final short srcX, srcY;


   // rooted results of various edits
   private @Nullable PictOp vOp;
   private  @Nullable IPicture vSrc;
   private @Nullable Picture vDst;
   /**
    * Stays null after `edit()` when the raw mask format value is 0. It is protected so subclasses
    * can read it directly.
    */
   protected  @Nullable IPictFormInfo vMaskFormat;

   public CompositeEdit(
      ExtensionRequest request,
      short rawOp,
      @NotNull RawPICTURE rawSrc,
      @NotNull RawPICTURE rawDst,
      @NotNull RawPICTFORMAT rawMask,
      short srcX,
      short srcY
   ) {
      this.request = request;

      this.op = new PICTOP(request, rawOp);
      this.src = new PICTURE(request, rawSrc);
      this.dst = new PICTURE(request, rawDst);
      this.maskFormat = new PICTFORMAT(request, rawMask);
      this.srcX = srcX;
      this.srcY = srcY;

      vOp = null;
      vSrc = null;
      vDst = null;
      vMaskFormat = null;
   }

   /**
    * Only valid after `edit()`. Before that, the assert fails when assertions are enabled, and
    * otherwise the method returns null.
    */
   public @NotNull PictOp getVOp() {
      assert vOp != null;
      //noinspection ConstantConditions
      return vOp;
   }

   public @NotNull IPicture getVSrc() {
      assert vSrc != null;
      //noinspection ConstantConditions
      return vSrc;
   }

   public @NotNull Picture getVDst() {
      assert vDst != null;
      //noinspection ConstantConditions
      return vDst;
   }

   /**
    * Compares the raw wrappers and also the validated results, so an edited instance and an
    * unedited one with the same raw operands are not equal. `vOp` is compared by reference, which
    * works because `PictOp` is an enum type (it is held in an `EnumSet`).
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CompositeEdit that = (CompositeEdit) o;

      if (srcX != that.srcX) return false;
      if (srcY != that.srcY) return false;
      if (vOp != that.vOp) return false;

      if (!dst.equals(that.dst)) return false;
      if (!maskFormat.equals(that.maskFormat)) return false;
      if (!op.equals(that.op)) return false;
      if (!src.equals(that.src)) return false;
      if (vDst != null ? !vDst.equals(that.vDst) : that.vDst != null)
         return false;
      if (vMaskFormat != null ? !vMaskFormat.equals(that.vMaskFormat) : that.vMaskFormat != null)
         return false;
      //noinspection RedundantIfStatement
      if (vSrc != null ? !vSrc.equals(that.vSrc) : that.vSrc != null)
         return false;

      return true;
   }

   @Override
   public int hashCode() {
      // Mixes the same fields that `equals` compares, leaving out `request`; a null validated
      // field contributes 0.
      int result = 0;
      result = 31 * result + op.hashCode();
      result = 31 * result + src.hashCode();
      result = 31 * result + dst.hashCode();
      result = 31 * result + maskFormat.hashCode();
      result = 31 * result + (int) srcX;
      result = 31 * result + (int) srcY;
      result = 31 * result + (vOp != null ? vOp.hashCode() : 0);
      result = 31 * result + (vSrc != null ? vSrc.hashCode() : 0);
      result = 31 * result + (vDst != null ? vDst.hashCode() : 0);
      result = 31 * result + (vMaskFormat != null ? vMaskFormat.hashCode() : 0);
      return result;
   }

   // do all possible edits, throwing an ErrorException if an edit fails.
   public final void edit() throws ErrorException {
      // These should'nt be null
      vOp = op.validate();
      // The source is validated as any picture. The destination must validate as a drawable, which
      // yields the `Picture` that exposures are later sent for.
      vSrc = src.validate();
      vDst = dst.validateAsDrawable();


      // if value 0 specified, we are ok to have an invalid XID
      vMaskFormat = maskFormat.getValue() == 0 ? null : maskFormat.validate();

      // Must run after both validations because it needs both validated pictures. An
      // `ErrorException` from any earlier step ends `edit` before `subclassEdit`, and the later
      // fields stay null.
      CompositeUtil.validateSameScreen(vSrc, vDst);

      // no error exceptions expected; let them happen if need be
      subclassEdit();
   }

   /**
    * Called last by `edit`, after the shared fields are set, so implementations may rely on the
    * `getV*` accessors and on `vMaskFormat`.
    */
   protected abstract void subclassEdit()throws ErrorException;

   /**
    * Only meaningful after `edit()`. Before that, `vOp` is null and `EnumSet.contains(null)`
    * returns false.
    */
   public boolean requiresMasks() {
      return opsRequiringMasks.contains(vOp);
   }
}
