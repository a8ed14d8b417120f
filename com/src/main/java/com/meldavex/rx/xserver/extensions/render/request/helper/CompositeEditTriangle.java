/*
 * Adds triangle validation to the shared composite edits. Unlike trapezoids, any triangle that
 * fails validation throws out of `subclassEdit` and ends `edit`. The validated array keeps the
 * same length and order as the raw triangles and is read through `getVTriangles`.
 */
package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRIANGLE;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.render.datatypes.TRIANGLE;
import com.meldavex.rx.xserver.extensions.render.structures.Triangle;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompositeEditTriangle extends CompositeEdit {
   /**
    * Raw triangles in request order; each index maps to the same index in `vTriangles`.
    */
   protected final @NotNull RawTRIANGLE[] triangles;

   // results of edits
   private @Nullable Triangle[] vTriangles;

   public CompositeEditTriangle(
      ExtensionRequest request,
      short rawOp,
      RawPICTURE rawSrc,
      RawPICTURE rawDst,
      @NotNull RawPICTFORMAT rawMask,
      short srcX,
      short srcY,
      @NotNull RawTRIANGLE[] triangles) {
      super(request, rawOp, rawSrc, rawDst, rawMask, srcX, srcY);
      this.triangles = triangles;
      vTriangles = null;
   }

   /**
    * Only valid after `edit()` has completed; before that the assert fails, or null is returned
    * when assertions are off.
    */
   public @NotNull Triangle[] getVTriangles() {
      assert vTriangles != null;
      //noinspection ConstantConditions
      return vTriangles;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      CompositeEditTriangle that = (CompositeEditTriangle) o;

      // Compares element by element. Validated arrays that are both null are equal, so edit state
      // takes part in equality.
      if (!Arrays.equals(triangles, that.triangles)) return false;
      //noinspection RedundantIfStatement
      if (!Arrays.equals(vTriangles, that.vTriangles)) return false;

      return true;
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + Arrays.hashCode(triangles);
      result = 31 * result + (vTriangles != null ? Arrays.hashCode(vTriangles) : 0);
      return result;
   }

   @Override
   protected void subclassEdit() throws ErrorException {
      // The array is sized up front, so a failure part-way leaves later slots null while the error
      // propagates.
      vTriangles = new Triangle[triangles.length];
      for (int i = 0; i < triangles.length; i++)
         vTriangles[i] = new TRIANGLE(request, triangles[i]).validate();
   }
}
