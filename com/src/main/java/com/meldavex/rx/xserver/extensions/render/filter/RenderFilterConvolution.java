/*
 * Convolves a picture with a kernel carried in its filter parameters. validateParams checks the
 * parameter list, and apply later builds the kernel from it through constructConvolveOp, which
 * assumes those checks passed. The output goes to a new temporary pixmap with the same size and
 * depth, and the wrapped picture is swapped for one over that pixmap. The original surface is only
 * read.
 */
package com.meldavex.rx.xserver.extensions.render.filter;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeUtil;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.PictureWithXY;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import org.jetbrains.annotations.NotNull;

public class RenderFilterConvolution extends RenderFilterBase
   {
   @NotNull
   public static final RenderFilterBase instance = new RenderFilterConvolution();


   private RenderFilterConvolution()
      {
      super(CONVOLUTION_NAME, CONVOLUTION_ID);
      }


   @Override
   public void validateParams(@NotNull final RawFIXED data[])
               throws ErrorException
      {
      if(data.length<2) // Kernel width/height
         throw new ErrorException("The number of convolution filter parameters must be at least two", ErrorCode.BadValue, data.length);

      if(!data[0].isInteger())
         throw new ErrorException("Width value is not an integer", ErrorCode.BadValue, data[0].value);
      if(!data[1].isInteger())
         throw new ErrorException("Height value is not an integer", ErrorCode.BadValue, data[1].value);
      final int width = data[0].getInteger();
      final int height = data[1].getInteger();
      if(width < 0)
         throw new ErrorException("Width value is negative", ErrorCode.BadValue, data[0].value);
      if(height < 0)
         throw new ErrorException("Height value is negative", ErrorCode.BadValue, data[1].value);
      // Width and height are multiplied as longs so that large values cannot wrap; 65536 by 65536
      // would wrap to 0 as an int and pass. E.g. width 3 and height 3 need at least 11 entries.
      if(data.length - 2L < (long) width * (long) height)
         throw new ErrorException("The number of convolution filter parameters is insufficient for width " + width + " and height " + height, ErrorCode.BadValue, data.length);
      }


   @Override
   public void apply(@NotNull PictureWithXY result, final Point2D transformOrigin, @NotNull final LockedSurfaceTracker tracker)
      {
      final RawFIXED data[] = result.picture.getFilterData();
      final ConvolveOp convolver = constructConvolveOp(data);

      // The x/y offset is left as it is, because the output has the same size and placement as the
      // input.
      final Picture rawPicture = (Picture) result.picture;
      final IScreen screen = rawPicture.getDrawable().getScreen();
      Pixmap tempSurface = screen.createPixmap(rawPicture.getDrawable().getWidth(), rawPicture.getDrawable().getHeight(),
               rawPicture.getPictFormat().getDepth(), true);
      result.picture = new Picture(new PictureID(0), rawPicture.getPictFormat(), tempSurface);
      CompositeUtil.copyDrawAttributes(rawPicture, result.picture);

      final IHasSurface rawSurface = tracker.getSurface(rawPicture);
      final IHasSurface surface = tracker.getSurface((Picture) result.picture);

      // Each surface is viewed through its own picture format's ColorModel
      final ColorModel srcColorModel = rawPicture.getPictFormat().getColorModel(false);
      final ColorModel dstColorModel = result.picture.getPictFormat().getColorModel(false);
      final BufferedImage src = rawSurface.getBufferedImage(srcColorModel);
      final BufferedImage dst = surface.getBufferedImage(dstColorModel);
      convolver.filter(src, dst);
      }


   private ConvolveOp constructConvolveOp(RawFIXED[] data)
      {
      // Precondition: the parameters passed validateParams, so width*height kernel values follow
      // the two size entries; e.g. a 3 by 3 kernel reads data[2] to data[10] in row order.
      final int width = data[0].getInteger();
      final int height = data[1].getInteger();
      // data[0] and data[1] hold the kernel width and height, the kernel values follow from data[2] on
      final float kernelData[] = new float[width * height];
      for(int i = 0; i < kernelData.length; i++)
         kernelData[i] = data[i + 2].getFloat();
      final Kernel kernel = new Kernel(width, height, kernelData);
      // EDGE_NO_OP copies the border pixels, where the kernel does not fit, unchanged from the
      // source.
      return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null); // No rendering hints
      }


   /**
    * False: apply never reads the picture transform and keeps the input geometry.
    */
   @Override
   public boolean isTransformingFilter()
      {
      return false;
      }
   }
