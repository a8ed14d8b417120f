/*
 * Composites the one pixel of a 1x1 source onto an 8-bit alpha destination inside a clip region by
 * the ConjointAtopReverse rule. On a 0..255 scale the code computes Fa = max(0, 1 - Ad/As) and Fb
 * = min(1, As/Ad). A zero divisor takes the 0x7fffffff sentinel, which the clamp that follows
 * turns into 0 or 255. compose walks each box of the clip, or of the whole drawable when the clip
 * is null, and overwrites each destination byte in place.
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
class ComposeConjointAtopReverse implements IComposer
{
   /**
    * Mask image indexed from the destination origin; the cast in compose requires it to be backed
    * by a DataBufferInt.
    */
   private final BufferedImage maskImage;

   public ComposeConjointAtopReverse (final BufferedImage maskImage)
   {
      this.maskImage = maskImage;
   }

   /**
    * A8  <-  AAAA AAAA  [src_8]  ConjointAtopReverse   A8
    *
    * <p>
    * Fa = 1 - Ad, Fb = min(1, 1 / Ad)
    * <p>
    * Ao = As * Fa + Ad * Fb (clamped to 1)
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
      // Element 0 is the only source pixel read; its top byte is As.
      final int sv = srcRawStorage[0];
      final int[] maskRawStorage = (((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData());
      final int maskStride = this.maskImage.getWidth();
      int mv;
      int faDivA;
      int faA;
      int fbDiv;
      int fbA;
      int da;
      int x, y, dstix, maskix;
      if (dstClipOnSurface == null)
      {

         // A null clip becomes a region over the drawable's extents, so every destination pixel is
         // composited.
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
            dstix = y * dstStride + dx1;
            maskix = (y - dstY) * maskStride + (dx1 - dstX);
            for (x = dx1; x < dx2; x++)
            {
               final byte dv = dstRawStorage[dstix];
               mv = maskRawStorage[maskix];
               faDivA = (sv >>> 24);
               // This is Ad over As (the sentinel for a zero As), so the next line gives 0 above
               // 255 and 255 minus it otherwise.
               faA = (faDivA == 0 ? 0x7fffffff : (255 * (dv & 0xff)) / faDivA);
               // For example, As=200 and Ad=100 give 127 on the line above, so Fa becomes 128. A
               // zero As leaves the sentinel, so Fa is 0.
               faA = faA > 255 ? 0 : 255 - faA;
               fbDiv = (dv & 0xff);
               // A zero Ad takes the sentinel, which the clamp below lowers to a full Fb of 255.
               fbA = (fbDiv == 0 ? 0x7fffffff : 255 * (sv >>> 24) / fbDiv);
               // 255*As/Ad passes 255 wherever As is above Ad, so Fb clamps to 1 there.
               if (fbA > 255) fbA = 255;

               // For example, As=100 and Ad=200 give (0+25400+127)/255 = 100.
               da = (((sv >>> 24) * faA +
                      (dv & 0xff) * fbA +
                      127) / 255);
               // For example, As=200 and Ad=100 give faA=128 and fbA=255, so (25600+25500+127)/255
               // = 200. The clamp keeps da within a byte before the narrowing cast.
               if (da > 255) da = 255;

               dstRawStorage[dstix] = (byte) da;

               dstix += 1;
               maskix += 1;
            }
         }
      }
   }
}
