/*
 * Singleton bilinear filter that reuses the nearest filter's transform routine and differs only in
 * the interpolation type passed to it, so resampled pixels are blended from their neighbours
 * instead of picked.
 */
package com.meldavex.rx.xserver.extensions.render.filter;

import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.PictureWithXY;

import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;

import org.jetbrains.annotations.NotNull;

public class RenderFilterBilinear extends RenderFilterBase
   {
   @NotNull
   public static final RenderFilterBilinear instance = new RenderFilterBilinear();

   /**
    * Private, so the shared instance is the only one.
    */
   private RenderFilterBilinear()
      {
      super(BILINEAR_NAME, BILINEAR_ID);
      }


   @Override
   public void apply(PictureWithXY result, final Point2D transformOrigin, final LockedSurfaceTracker tracker)
      {
      // Invoke the Nearest filter's apply with the AffineTransformOp type of bilinear
      RenderFilterNearest.apply(result, transformOrigin, tracker, AffineTransformOp.TYPE_BILINEAR);
      }


   @Override
   public boolean isTransformingFilter()
      {
      return true;
      }
   }
