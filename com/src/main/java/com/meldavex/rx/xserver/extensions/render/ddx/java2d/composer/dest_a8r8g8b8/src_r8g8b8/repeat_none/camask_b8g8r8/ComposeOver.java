/*
 * Blends an opaque source into the destination and writes alpha as 0xFF. compose uses the given
 * clip, or the whole destination drawable when none is given, and moves a negative source origin
 * to 0. Each clip box is cut to the source's extent mapped into destination space. Its rows are
 * then walked with three indices in step: one for the destination, one for the source at the
 * destination point minus the offset, and one for the mask relative to the destination origin.
 * Each pixel is unpacked, blended per channel and packed back.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Writes the source channels scaled by the mask channel plus each destination channel scaled by the complemented mask
 * channel, in place in the destination's int storage. The source is read at the matching offset.
 */
public class ComposeOver implements IComposer
{
   /**
    * Packed int mask pixels, read through the image's int data buffer with the image width as the
    * row stride.
    */
   private final BufferedImage maskImage;

   public ComposeOver(final BufferedImage maskImage)
   {
      this.maskImage = maskImage;
   }

   @Override public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
   {
      IDDXDrawable dstD2 = dstPicture.getDrawable().getDDXDrawable();
      IDDXDrawable srcD2 = srcPicture.getDrawable().getDDXDrawable();

      ISurfaceBuffer dstBuff = dstD2.getBuffer();
      int[] dest = (int[])dstBuff.getRawStorage();
      int destStorageStride = dstBuff.getStorageStride();

      ISurfaceBuffer srcBuff = srcD2.getBuffer();
      int[] source = (int[])srcBuff.getRawStorage();
      int sourceStorageStride = srcBuff.getStorageStride();

      // The cast throws ClassCastException if the mask image is backed by any buffer type other
      // than DataBufferInt.
      int[] mask = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
      int maskStride = maskImage.getWidth();

      Region destTransformedClip;

      //No clip given: use the whole destination drawable
      if (dstClipOnSurface == null)
         destTransformedClip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      else
         destTransformedClip = dstClipOnSurface;

      // A negative source origin is clamped to 0 and the destination shifted to match.
      if (srcX < 0)
      {
         // Moving dstX by the same amount keeps dstX - srcX fixed, so the pixel pairing does not
         // change; e.g. srcX -4, dstX 2 becomes srcX 0, dstX 6.
         dstX -= srcX;
         srcX = 0;
      }

      if (srcY < 0)
      {
         dstY -= srcY;
         srcY = 0;
      }

      Point srcSurfTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

      // The source's right and bottom bounds are its drawable size plus its surface translation.
      // Here they serve only as clip limits.
      int relTranslationSrcX = srcPicture.getDrawable().getWidth() + srcSurfTranslation.x;
      int relTranslationSrcY = srcPicture.getDrawable().getHeight() + srcSurfTranslation.y;

      // Offset from source to destination coordinates: destination x = source x + adjustDestXRun.
      final int adjustDestXRun = dstX - srcX;
      final int adjustDestYRun = dstY - srcY;


      for (Box box : destTransformedClip)
      {
         int minX = box.getX1();
         int minY = box.getY1();

         int maxX = box.getX2();
         int maxY = box.getY2();

         // Cuts the box to [dstX, relTranslationSrcX + offset) on x, and likewise on y. When the
         // box and the source do not meet, min ends at or past max and nothing is drawn.
         if (minX < srcX + adjustDestXRun)
            minX = srcX + adjustDestXRun;
         if (minY < srcY + adjustDestYRun)
            minY = srcY + adjustDestYRun;
         if (maxX > relTranslationSrcX + adjustDestXRun)
            maxX = relTranslationSrcX + adjustDestXRun;
         if (maxY > relTranslationSrcY + adjustDestYRun)
            maxY = relTranslationSrcY + adjustDestYRun;

         for (int y = minY; y < maxY; y++)
         {
            int destix = y * destStorageStride + minX;
            // The source index is the destination point moved back by the offset, using the
            // source's own stride; e.g. y 20 with adjustDestYRun 5 reads source row 15.
            int sourceix = (y - adjustDestYRun)* sourceStorageStride + (minX - adjustDestXRun);
            // Mask pixel (0,0) lines up with destination (dstX, dstY), with the mask image width
            // as its stride.
            int maskix = (y - dstY)* maskStride + (minX - dstX);

            for (int x = minX; x < maxX; x++)
            {
               int Sr = (source[sourceix] >>> 16) & 0xFF;
               int Sg = (source[sourceix] >>> 8) & 0xFF;
               int Sb = (source[sourceix]) & 0xFF;

               int Da = dest[destix] >>> 24;
               int Dr = (dest[destix] >>> 16) & 0xFF;
               int Dg = (dest[destix] >>> 8) & 0xFF;
               int Db = (dest[destix]) & 0xFF;

               //We're only grabbing component alphas
               int Ma = 0;
               // Each mask byte is complemented here, so Mr is the destination weight. The low
               // byte serves red, the next byte green and the third blue.
               int Mr = 0xFF - (mask[maskix] & 0xFF);
               int Mg = 0xFF - ((mask[maskix] >>> 8) & 0xFF);
               int Mb = 0xFF - ((mask[maskix] >>> 16) & 0xFF);

               //The source has no alpha channel and is treated as opaque
               int danew = (0xFF * 0xFF + Da * Ma + 0x7F) / 0xFF;
               if (danew > 0xFF)
                  danew = 0xFF;
               // The source is weighted by the mask channel, 0xFF - Mr. The clamp to 0xFF keeps
               // each channel in its byte before packing.
               int drnew = ((0xFF - Mr) * Sr + Dr * Mr + 0x7F) / 0xFF;
               if (drnew > 0xFF)
                  drnew = 0xFF;
               int dgnew = ((0xFF - Mg) * Sg + Dg * Mg + 0x7F) / 0xFF;
               if (dgnew > 0xFF)
                  dgnew = 0xFF;
               int dbnew = ((0xFF - Mb) * Sb + Db * Mb + 0x7F) / 0xFF;
               if (dbnew > 0xFF)
                  dbnew = 0xFF;

              // Packs alpha into the top byte, then red, green and blue, overwriting the
              // destination pixel.
              dest[destix] = (danew << 24) | (drnew << 16) | (dgnew << 8) | dbnew;

               destix++;
               sourceix++;
               maskix++;
            }
         }
      }
   }
}
