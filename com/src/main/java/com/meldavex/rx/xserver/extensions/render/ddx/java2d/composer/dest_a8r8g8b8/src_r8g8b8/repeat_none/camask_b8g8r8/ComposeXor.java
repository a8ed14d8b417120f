/*
 * Blends source and destination per color channel in place and writes alpha as 255 - Da. compose
 * uses the given clip, or the whole destination drawable when none is given, and moves a negative
 * source origin to 0. For each clip box cut to the source's extent mapped into destination space,
 * it walks destination, source and mask indices in step along each row. An opaque destination
 * pixel (Da 255) gets no source, so each channel keeps only its value times the complemented mask
 * byte; a fully transparent one keeps only the mask-scaled source.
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
 * Blends source and destination per channel, using the mask channel and 255 - Da as the source factors and 255 - mask
 * channel as the destination factor. The result is written back into the destination's int
 * storage.
 */
public class ComposeXor implements IComposer
{
   /**
    * Packed int mask pixels, read through the image's int data buffer with the image width as the
    * row stride.
    */
   private final BufferedImage maskImage;

   public ComposeXor(final BufferedImage maskImage)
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

      // Moving dstX by the same amount keeps dstX - srcX fixed, so each destination pixel still
      // pairs with the same source pixel.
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

      // The source's right and bottom bounds are its drawable size plus its surface translation.
      // Here they serve only as clip limits.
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

         // Cuts the box to the source area in destination space; a box outside it ends with min at
         // or past max and draws nothing.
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
               int Mr = mask[maskix] & 0xFF;
               int Mg = (mask[maskix] >>> 8) & 0xFF;
               int Mb = (mask[maskix] >>> 16) & 0xFF;

               // The source factor comes from the destination's transparency, and the destination
               // factors are the complemented mask bytes.
               int fa = 0xFF - Da;
               // Ma is 0xFF, so fbA is 0 and the old alpha does not carry into the new one.
               int fbA = 0xFF - Ma;
               int fbR = 0xFF - Mr;
               int fbG = 0xFF - Mg;
               int fbB = 0xFF - Mb;

               // With fbA 0 this reduces exactly to fa, so alpha becomes 255 - Da; e.g. Da 55
               // gives 200.
               int danew = (0xFF * fa + Da * fbA + 0x7F) / 0xFF;
               if (danew > 0xFF)
                  danew = 0xFF;

               // The source is scaled by its mask channel first. The clamp keeps the byte from
               // spilling into its neighbour when packed.
               int drnew = ((Sr * Mr + 0x7F) / 0xFF * fa + Dr * fbR + 0x7F) / 0xFF;
               if (drnew > 0xFF)
                  drnew = 0xFF;

               int dgnew = ((Sg * Mg + 0x7F) / 0xFF * fa + Dg * fbG + 0x7F) / 0xFF;
               if (dgnew > 0xFF)
                  dgnew = 0xFF;

               int dbnew = ((Sb * Mb + 0x7F) / 0xFF * fa + Db * fbB + 0x7F) / 0xFF;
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
