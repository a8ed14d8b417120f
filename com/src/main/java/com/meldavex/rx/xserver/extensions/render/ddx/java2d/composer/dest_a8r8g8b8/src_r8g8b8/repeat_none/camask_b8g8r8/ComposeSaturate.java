/*
 * Adds a mask-scaled source into each destination color channel, limited by how much alpha the
 * destination has left, and writes alpha as 0xFF. compose uses the given clip, or the whole
 * destination drawable when none is given, and moves a negative source origin to 0. For each clip
 * box cut to the source's extent mapped into destination space, it walks destination, source and
 * mask indices in step. A destination pixel with Da 255 gets nothing added, because every factor
 * then becomes 0 or meets a zero scaled source.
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
 * Adds the source to the destination per channel. The source is scaled by the mask channel and by
 * min(255, 255 * (255 - Da) / mask channel).
 */
public class ComposeSaturate implements IComposer
{
   /**
    * Packed int mask pixels, read through the image's int data buffer with the image width as the
    * row stride.
    */
   private final BufferedImage maskImage;

   public ComposeSaturate(final BufferedImage maskImage)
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

      if (srcX < 0)
      {
         // Moving dstX by the same amount keeps dstX - srcX fixed, so each destination pixel still
         // pairs with the same source pixel.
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

      // Offset from source to destination coordinates, so srcX + adjustDestXRun equals dstX.
      final int adjustDestXRun = dstX - srcX;
      final int adjustDestYRun = dstY - srcY;


      for (Box box : destTransformedClip)
      {
         int minX = box.getX1();
         int minY = box.getY1();

         int maxX = box.getX2();
         int maxY = box.getY2();

         // Cuts the box to the source area in destination space. When they do not meet, min ends
         // at or past max and the loops are skipped.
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
            // The source pixel is the destination point minus the offset, indexed with the
            // source's own stride.
            int sourceix = (y - adjustDestYRun)* sourceStorageStride + (minX - adjustDestXRun);
            // Mask pixel (0,0) lines up with destination (dstX, dstY).
            int maskix = (y - dstY)* maskStride + (minX - dstX);

            for (int x = minX; x < maxX; x++)
            {
               int Da = dest[destix] >>> 24;
               int Dr = (dest[destix] >>> 16) & 0xFF;
               int Dg = (dest[destix] >>> 8) & 0xFF;
               int Db = (dest[destix]) & 0xFF;

               int Sr = (source[sourceix] >>> 16) & 0xFF;
               int Sg = (source[sourceix] >>> 8) & 0xFF;
               int Sb = (source[sourceix]) & 0xFF;

               //We're only grabbing component alphas
               int Ma = 0xFF;
               // The mask bytes are used directly: the low byte for red, the next byte for green
               // and the third for blue.
               int Mr = mask[maskix] & 0xFF;
               int Mg = (mask[maskix] >>> 8) & 0xFF;
               int Mb = (mask[maskix] >>> 16) & 0xFF;

               // This equals 255 - Da exactly, because the multiply and the divide by 255 cancel.
               int faA = (0xFF * (0xFF - Da)) / 0xFF;
               // A zero mask channel would divide by zero, so it takes the largest int, which is
               // clamped to 255 below. It adds nothing, since the scaled source is 0 then. E.g. Da
               // 100 and Mr 200 give 39525 / 200 = 197.
               int faR = Mr == 0 ? 0x7FFFFFFF : (0xFF * (0xFF - Da)) / Mr;
               int faG = Mg == 0 ? 0x7FFFFFFF : (0xFF * (0xFF - Da)) / Mg;
               int faB = Mb == 0 ? 0x7FFFFFFF : (0xFF * (0xFF - Da)) / Mb;

               if (faA > 0xFF)
                  faA = 0xFF;
               if (faR > 0xFF)
                  faR = 0xFF;
               if (faG > 0xFF)
                  faG = 0xFF;
               if (faB > 0xFF)
                  faB = 0xFF;

               // faA + Da is 255 for every Da, so alpha is written as 0xFF.
               int danew = faA + Da;
               if (danew > 0xFF)
                  danew = 0xFF;

               // 0xFF * Dr / 0xFF keeps Dr, so this is Dr plus Sr scaled by Mr, times faR / 255,
               // rounded. For example, Dr 50, Sr 200, Mr 200 and faR 197 give
               // (12750 + 157 * 197 + 127) / 255 = 171.
               int drnew = (0xFF * Dr + (Sr * Mr + 0x7F) / 0xFF * faR + 0x7F) / 0xFF;
               if (drnew > 0xFF)
                  drnew = 0xFF;

               int dgnew = (0xFF * Dg + (Sg * Mg + 0x7F) / 0xFF * faG + 0x7F) / 0xFF;
               if (dgnew > 0xFF)
                  dgnew = 0xFF;

               int dbnew = (0xFF * Db + (Sb * Mb + 0x7F) / 0xFF * faB + 0x7F) / 0xFF;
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
