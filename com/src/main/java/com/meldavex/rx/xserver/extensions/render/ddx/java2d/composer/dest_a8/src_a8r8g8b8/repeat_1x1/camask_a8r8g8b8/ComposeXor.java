/*
 * Applies the Xor operator from the one pixel of a 1x1 source to every pixel of an 8-bit alpha
 * destination inside a clip region. The source alpha is first scaled by the alpha byte of a 32-bit
 * mask image. compose walks the clip's boxes row by row, keeps a destination byte index and a mask
 * int index in step, and overwrites each destination byte in place. All factors are integers on a
 * 0..255 scale, rounded by adding 127 before each division by 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
class ComposeXor implements IComposer
{
   /**
    * Mask image addressed from the destination origin; the cast in compose throws
    * ClassCastException unless its data buffer is a DataBufferInt.
    */
   private final BufferedImage maskImage;

   public ComposeXor (final BufferedImage maskImage)
   {
      this.maskImage = maskImage;
   }

   /**
    * Xor of a 1x1 source onto an A8 destination, using the alpha channel
    * of the 32-bit-per-pixel mask.
    *
    * <p>
    * Fa = 1 - Ad, Fb = 1 - As * Am
    * <p>
    * Ao = As * Am * Fa + Ad * Fb (clamped to 1)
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
      // Only element 0 is read, so this single source pixel serves every destination pixel; its
      // top byte is As.
      final int sv = srcRawStorage[0];
      final int[] maskRawStorage = (((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData());
      final int maskStride = this.maskImage.getWidth();
      int mv;
      int fa;
      int fbA;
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
            dstix = y * dstStride + dx1;
            // Mask rows use the image width as stride, and both indexes advance by one per pixel.
            maskix = (y - dstY) * maskStride + (dx1 - dstX);
            for (x = dx1; x < dx2; x++)
            {
               final byte dv = dstRawStorage[dstix];
               mv = maskRawStorage[maskix];
               fa = 255 - (dv & 0xff);
               // As * Am, the source alpha through the mask
               final int as = ((sv >>> 24) * (mv >>> 24) + 127) / 255;
               fbA = 255 - as;
               // For example, As=255 and Am=128 give as=128; with Ad=100, fa=155 and fbA=127, so
               // (19840+12700+127)/255 = 128.
               da = ((as * fa +
                      (dv & 0xff) * fbA +
                      127) / 255);
               if (da > 255) da = 255;

               dstRawStorage[dstix] = (byte) da;

               dstix += 1;
               maskix += 1;
            }
         }
      }
   }
}
