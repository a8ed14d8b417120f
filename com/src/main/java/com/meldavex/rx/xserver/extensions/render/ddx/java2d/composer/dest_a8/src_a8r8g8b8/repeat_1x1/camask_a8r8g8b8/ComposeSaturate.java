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

/**
 * Composer that writes one alpha byte per destination pixel, using the alpha of a 1x1 source and
 * of the mask image given at construction.
 */
public
class ComposeSaturate implements IComposer
{
   private final BufferedImage maskImage;

   public ComposeSaturate (final BufferedImage maskImage)
   {
      this.maskImage = maskImage;
   }

   /**
    * Saturate of a 1x1 source onto an A8 destination, using the alpha
    * channel of the 32-bit-per-pixel mask.
    *
    * <p>
    * Fa = min(1, (1 - Ad) / (As * Am)), Fb = 1
    * <p>
    * Ao = As * Am * Fa + Ad (clamped to 1)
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
      // Only the first source pixel is read, so the source is treated as a single constant colour
      // whose alpha is the top byte.
      final int sv = srcRawStorage[0];
      final int[] maskRawStorage = (((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData());
      final int maskStride = this.maskImage.getWidth();
      int mv;
      int faA;
      int faDivA;
      int da;
      int x, y, dstix, maskix;
      // With no clip given, the whole drawable extents are composited.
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
            // The mask is indexed relative to dstX and dstY, so it must cover every clip box
            // shifted by that origin.
            maskix = (y - dstY) * maskStride + (dx1 - dstX);
            for (x = dx1; x < dx2; x++)
            {
               final byte dv = dstRawStorage[dstix];
               mv = maskRawStorage[maskix];
               faDivA = ((sv >>> 24) * (mv >>> 24) + 127) / 255;
               // A zero As*Am skips the division and reaches the clamp, giving full Fa. For
               // example, Ad=128 and As*Am=255 give 255*127/255 = 127.
               faA = (faDivA == 0 ? 0x7fffffff : (255 * (255 - (dv & 0xff))) / faDivA);
               if (faA > 255) faA = 255;

               // The 255*Ad term is Ad with Fb=1 on the same 0..65025 scale, and +127 rounds to
               // nearest. For example, As*Am=200, faA=161 and Ad=128 give (32200+32640+127)/255 =
               // 254.
               da = ((faDivA * faA +
                      255 * (dv & 0xff) +
                      127) / 255);
               // The sum can pass 255, and the byte cast would wrap without this clamp.
               if (da > 255) da = 255;

               dstRawStorage[dstix] = (byte) da;

               dstix += 1;
               maskix += 1;
            }
         }
      }
   }
}
