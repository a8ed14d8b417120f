/*
 * Combines the one pixel of a 1x1 source with each 8-bit alpha destination pixel inside a clip
 * region by the ConjointIn rule. The code computes Fa = min(1, Ad/As) on a 0..255 scale and adds
 * no destination term. The stored value therefore comes out close to the smaller of As and Ad.
 * compose walks each box of the clip, or of the whole drawable when the clip is null, row by row,
 * and overwrites destination bytes in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public
class ComposeConjointIn implements IComposer
{
   /**
    * Mask image indexed from the destination origin; the cast in compose requires it to be backed
    * by a DataBufferInt.
    */
   private final BufferedImage maskImage;

   public ComposeConjointIn (final BufferedImage maskImage)
   {
      this.maskImage = maskImage;
   }

   /**
    * A8  <-  AAAA AAAA  [src_8]  ConjointIn   A8
    *
    * <p>
    * Fa = Ad, Fb = 0
    * <p>
    * Ao = As * Ad
    */
   @Override
   public void compose (final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        final int srcX,
                        final int srcY,
                        final int dstX,
                        final int dstY)
   {
      final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
      final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
      final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
      final int dstStride = surfaceBuffer.getStorageStride();
      final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
      final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
      // Only element 0 is read, so this single pixel serves every destination pixel; its top byte
      // is As.
      final int sv = srcRawStorage[0];
      final int[] maskRawStorage = (((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData());
      final int maskStride = this.maskImage.getWidth();
      int mv;
      int faDivA;
      int faA;
      int da;
      int x, y, dstix, maskix;
      if (dstClipOnSurface == null)
      {

         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      }
      for (final Box box : dstClipOnSurface)
      {
         final int dx1 = box.getX1();
         final int dy1 = box.getY1();
         final int dx2 = box.getX2();
         final int dy2 = box.getY2();

         for (y = dy1; y < dy2; y++)
         {
            // One byte per destination pixel, so the index is y times the stride plus x. The loops
            // stop before x2 and y2.
            dstix = y * dstStride + dx1;
            maskix = (y - dstY) * maskStride + (dx1 - dstX);
            for (x = dx1; x < dx2; x++)
            {
               final byte dv = dstRawStorage[dstix];
               mv = maskRawStorage[maskix];
               faDivA = (sv >>> 24);
               // Ad over As; a zero As takes the sentinel, and the clamp caps both at 255.
               faA = (faDivA == 0 ? 0x7fffffff : (255 * (dv & 0xff)) / faDivA);
               if (faA > 255) faA = 255;


               // For example, As=200 and Ad=100 give faA=127 and (25400+127)/255 = 100, while
               // As=100 and Ad=200 clamp faA to 255 and give 100. A zero As gives 0. Since faA is
               // at most 255, the quotient is at most 255, so no clamp precedes the cast.
               da = (((sv >>> 24) * faA +
                      127) / 255);
               dstRawStorage[dstix] = (byte) da;

               dstix += 1;
               maskix += 1;
            }
         }
      }
   }
}
