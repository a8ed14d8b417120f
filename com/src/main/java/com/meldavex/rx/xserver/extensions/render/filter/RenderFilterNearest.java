/*
 * Resamples a picture through its transform onto a new temporary pixmap using nearest-neighbour
 * interpolation. It also holds the shared static routine that the bilinear filter calls with a
 * different interpolation type. That routine builds a transform that maps the picture and then
 * shifts the transformed origin to (0, 0), and it sizes the pixmap from the transformed bounds. It
 * then swaps the wrapped picture for one over that pixmap and runs an AffineTransformOp between
 * the two surfaces' images.
 */
package com.meldavex.rx.xserver.extensions.render.filter;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeUtil;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.PictureWithXY;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ImagingOpException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RenderFilterNearest extends RenderFilterBase
   {
   private static final Logger logger = LogManager.getLogger();

   @NotNull
   public static final RenderFilterNearest instance = new RenderFilterNearest();

   private RenderFilterNearest()
      {
      super(NEAREST_NAME, NEAREST_ID);
      }


   @Override
   public void apply(@NotNull final PictureWithXY result, final Point2D transformOrigin, @NotNull final LockedSurfaceTracker tracker)
      {
      // Instance entry point; it fixes nearest-neighbour interpolation for the shared routine.
      apply(result, transformOrigin, tracker, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
      }


   @Override
   public boolean isTransformingFilter()
      {
      return true;
      }


   static void apply(@NotNull PictureWithXY result, final Point2D transformOrigin, @NotNull final LockedSurfaceTracker tracker, final int affineTransferOpType)
      {
      final Picture rawPicture = (Picture) result.picture;
      // An identity transform needs no resampling, so the wrapped picture and its x/y stay
      // untouched.
      if(rawPicture.isIdentityTransform())
         return;

      final AffineTransform transform = getTransformToTempSurface(transformOrigin, rawPicture.getTransform().getSrcToDst());
      final Rectangle2D.Float txExtents = CompositeUtil.getBounds2D(transform, new Rectangle2D.Float(0, 0, rawPicture.getDrawable().getWidth(), rawPicture.getDrawable().getHeight()));

      final IScreen screen = rawPicture.getDrawable().getScreen();
      // The pixmap spans from 0 to the far edge of the transformed bounds, rounded up, so only
      // content at non-negative coordinates lands on it. E.g. a scale of 2, origin (1,1) and a
      // 10x10 drawable give bounds from -2 to 18, so the pixmap is 18x18.
      Pixmap tempSurface = screen.createPixmap((int) Math.ceil(txExtents.x + txExtents.width), (int) Math.ceil(txExtents.y + txExtents.height),
               rawPicture.getPictFormat().getDepth(), true);
      result.picture = new Picture(new PictureID(0), rawPicture.getPictFormat(), tempSurface);
      result.x = 0; // The transform onto the temp surface already accounts for the origin, so no X/Y offset remains
      result.y = 0;
      CompositeUtil.copyDrawAttributes(rawPicture, result.picture);

      final IHasSurface rawSurface = tracker.getSurface(rawPicture);
      final IHasSurface surface = tracker.getSurface((Picture) result.picture);
      final BufferedImage filterSrc = rawSurface.getBufferedImage(null); // No additional ColorModel conversion
      final BufferedImage filterDst = surface.getBufferedImage(null);
      // A failed filter is logged and not rethrown; result then still refers to the temporary
      // picture.
      try
         {
         new AffineTransformOp(transform, affineTransferOpType).filter(filterSrc, filterDst);
         }
      catch(ImagingOpException e)
         {
         logger.error("AffineTransformOp.filter() failed:");
         logger.error("  AffineTransformOp.TYPE = " + affineTransferOpType);
         logger.error("  Transform = " + transform.toString());
         logger.error("  Src = " + filterSrc.toString());
         logger.error("  Dest = " + filterDst.toString());
         logger.error("  Exception:", e);
         }
      }


   @NotNull
   private static AffineTransform getTransformToTempSurface(final Point2D transformOrigin, @NotNull final AffineTransform toDestTransform)
      {
      // Applies the src->dst transform, then translates so the transformed origin lands at (0, 0) on the temp surface

      AffineTransform toTempTransform = new AffineTransform();
      Point2D txBaseOrigin = toDestTransform.transform(transformOrigin, null);
      toTempTransform.translate(-txBaseOrigin.getX(), -txBaseOrigin.getY());
      // concatenate appends on the right, so the translation set above acts after toDestTransform
      // on each point. A point p therefore ends at T(p) - T(origin).
      toTempTransform.concatenate(toDestTransform);
      return toTempTransform;
      }
   }
