/*
 * Base for the concrete render filters; it fixes the three built-in names and IDs and marks every
 * subclass as not an alias. A filter's parameter list is checked by validateParams, and apply
 * later rewrites the wrapped picture. The nearest and bilinear subclasses, which resample through
 * the picture transform, report true from isTransformingFilter, while convolution reports false.
 */
package com.meldavex.rx.xserver.extensions.render.filter;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.PictureWithXY;

import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public abstract class RenderFilterBase extends FilterNameAndID
   {
   public static final short          NEAREST_ID = 0;
   @NotNull
   public static final String         NEAREST_NAME = "nearest";
   public static final short          BILINEAR_ID = 1;
   @NotNull
   public static final String         BILINEAR_NAME = "bilinear";
   public static final short          CONVOLUTION_ID = 2;
   @NotNull
   public static final String         CONVOLUTION_NAME = "convolution";


   public RenderFilterBase(final String pName,
                           final short pID)
      {
      super(pName, pID);
      }


   @Override
   public final boolean isAlias()
      {
      return false;
      }


   /**
    * Default for filters that take no parameters: any non-empty list fails with BadMatch, and an
    * empty list passes.
    */
   public void validateParams(@NotNull final RawFIXED data[])
               throws ErrorException
      {
      if(data.length > 0)
         throw new ErrorException("The " + name + " filter does not use any parameters", ErrorCode.BadMatch);
      }


   /**
    *
    * @param result  Wraps the picture that the filter operation is applied to. The filter may replace the wrapped
    *                picture with a new one holding the filter result, and may reset its x/y offset.
    */
   public abstract void apply(final PictureWithXY result,
                final Point2D transformOrigin,
                final LockedSurfaceTracker tracker);

   public abstract boolean isTransformingFilter();
   }
