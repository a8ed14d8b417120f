/*
 * Scales each destination color channel by the complement of the matching mask byte and writes
 * alpha as zero, in place in the destination's packed int storage. compose uses the given clip, or
 * the whole destination drawable when none is given. It moves a negative source origin to 0, then
 * walks each clip box after cutting it to the source's extent mapped into destination space. The
 * source picture supplies only that extent; its pixels are never read. Destination and mask
 * indices advance together along each row.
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

public class ComposeOutReverse implements IComposer
{
   /**
    * Packed int mask pixels, read through the image's int data buffer with the image width as the
    * row stride.
    */
   private final BufferedImage maskImage;

   public ComposeOutReverse(final BufferedImage maskImage)
   {
      this.maskImage = maskImage;
   }

   @Override public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
   {
      IDDXDrawable dstD2 = dstPicture.getDrawable().getDDXDrawable();
      ISurfaceBuffer dstBuff = dstD2.getBuffer();
      int[] dest = (int[])dstBuff.getRawStorage();
      int destStorageStride = dstBuff.getStorageStride();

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

      // Shifting dstX by the same amount keeps dstX - srcX unchanged, so each destination pixel
      // still pairs with the same source pixel; e.g. srcX -3, dstX 10 becomes srcX 0, dstX 13.
      if (srcX < 0)
      {
         dstX -= srcX;
         srcX = 0;
      }

      if (srcY < 0)
      {
         dstY -= srcY;
         srcY = 0;
      }

      Point srcSurfTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

      // Right and bottom bounds of the source in source coordinates: the drawable size plus the
      // surface translation.
      int relTranslationSrcX = srcPicture.getDrawable().getWidth() + srcSurfTranslation.x;
      int relTranslationSrcY = srcPicture.getDrawable().getHeight() + srcSurfTranslation.y;

      final int adjustDestXRun = dstX - srcX;
      final int adjustDestYRun = dstY - srcY;


      for (Box box : destTransformedClip)
      {
         int minX = box.getX1();
         int minY = box.getY1();

         int maxX = box.getX2();
         int maxY = box.getY2();

         // A box lying outside the mapped source area ends with min >= max, so its loops run zero
         // times.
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
            // Mask pixel (0,0) pairs with destination (dstX, dstY).
            int maskix = (y - dstY)* maskStride + (minX - dstX);

            for (int x = minX; x < maxX; x++)
            {
               int Da = dest[destix] >>> 24;
               int Dr = (dest[destix] >>> 16) & 0xFF;
               int Dg = (dest[destix] >>> 8) & 0xFF;
               int Db = (dest[destix]) & 0xFF;

               //We're only grabbing component alphas
               int Ma = 0;
               // The low mask byte drives red, the next byte green and the third blue; a mask byte
               // of 0xFF gives factor 0 and clears that channel.
               int Mr = 0xFF - (mask[maskix] & 0xFF);
               int Mg = 0xFF - ((mask[maskix] >>> 8) & 0xFF);
               int Mb = 0xFF - ((mask[maskix] >>> 16) & 0xFF);

               // Rounded division by 255; e.g. Dr 200 with mask byte 55 gives Mr 200 and (40000 +
               // 127) / 255 = 157.
               int drnew = (Dr * Mr + 0x7F) / 0xFF;
               int dgnew = (Dg * Mg + 0x7F) / 0xFF;
               int dbnew = (Db * Mb + 0x7F) / 0xFF;
               // Ma is 0, so this is 127 / 255 = 0.
               int danew = (Da * Ma + 0x7F) / 0xFF;

               dest[destix] = (danew << 24) | (drnew << 16) | (dgnew << 8) | dbnew;

               destix++;
               maskix++;
            }
         }
      }
   }
}
