/*
 * Adds trapezoid validation to the shared composite edits. `subclassEdit` wraps each raw trapezoid
 * in a `TRAPEZOID` and keeps only the ones that validate. An invalid trapezoid is dropped instead
 * of failing the request, and the surviving ones are read through `getVTrapezoids` after `edit`.
 */
package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRAPEZOID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.render.datatypes.TRAPEZOID;
import com.meldavex.rx.xserver.extensions.render.structures.Trapezoid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits for composite trapezoids.
 */
public class CompositeEditTrapezoid extends CompositeEdit {
   /**
    * Raw trapezoids in request order.
    */
   protected final RawTRAPEZOID[] trapezoids;

   // results of edits
   private @Nullable Trapezoid[] vTrapezoids;

   public CompositeEditTrapezoid(
      ExtensionRequest request,
      short rawOp,
      RawPICTURE rawSrc,
      RawPICTURE rawDst,
      @NotNull RawPICTFORMAT rawMask,
      short srcX,
      short srcY,
      RawTRAPEZOID[] trapezoids) {
      super(request, rawOp, rawSrc, rawDst, rawMask, srcX, srcY);
      this.trapezoids = trapezoids;
      vTrapezoids = null;
   }

   /**
    * Only valid after `edit()` has completed; before that the assert fails, or null is returned
    * when assertions are off.
    */
   public @NotNull Trapezoid[] getVTrapezoids() {
      assert vTrapezoids != null;
      //noinspection ConstantConditions
      return vTrapezoids;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      CompositeEditTrapezoid that = (CompositeEditTrapezoid) o;

      if (!Arrays.equals(trapezoids, that.trapezoids)) return false;
      //noinspection RedundantIfStatement
      if (!Arrays.equals(vTrapezoids, that.vTrapezoids)) return false;

      return true;
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + Arrays.hashCode(trapezoids);
      result = 31 * result + (vTrapezoids != null ? Arrays.hashCode(vTrapezoids) : 0);
      return result;
   }

   @Override
   protected void subclassEdit() throws ErrorException {
      List<Trapezoid> vList = new ArrayList<>();
      // An `ErrorException` from one trapezoid is swallowed and that trapezoid is skipped. For
      // example, with three raw trapezoids where the second fails, `vTrapezoids` holds the first
      // and third, so its length is 2.
      for (int i = 0; i < trapezoids.length; i++)
         try {
            // `validate` receives the 1-based position, so the first trapezoid (index 0) is passed
            // 1.
            vList.add(new TRAPEZOID(request, trapezoids[i]).validate(i+1));
         }
         catch (ErrorException e) {
            // ignore; don't add and continue
         }
      // The result may be empty if no trapezoid validates; it is never null once this method has
      // run.
      vTrapezoids = vList.toArray(new Trapezoid[vList.size()]);
   }
}
