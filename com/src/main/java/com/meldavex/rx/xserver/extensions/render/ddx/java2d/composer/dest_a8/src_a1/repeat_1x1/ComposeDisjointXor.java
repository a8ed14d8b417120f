/*
 * Rewrites each 8-bit alpha destination pixel inside the clip in place from one source bit,
 * summing a source factor fa and a destination factor fb. With the top bit of the source's first
 * int word set, each byte becomes 255 minus its old value; with it clear, each keeps its value.
 * The clip's boxes are walked row by row at one byte per pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointXor implements IComposer
{

   @Override
   public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
   {


      IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
      IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
      int dstStride = surfaceBuffer.getStorageStride(); // This is in bytes


      ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
      int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

      int sv = (srcRawStorage[0] >>> 31);

         /*
                    * If we have a null mask/clipping region, just use the dst
                    * extents
                    */
      if (dstClipOnSurface == null) {
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      }


      for (Box box : dstClipOnSurface) {
         int dx1 = box.getX1();
         int dy1 = box.getY1();
         int dx2 = box.getX2();
         int dy2 = box.getY2();

         for (int y = dy1; y < dy2; y++) {
            int dstix = y * dstStride + dx1;

            for (int x = dx1; x < dx2; x++) {
               byte dv = dstRawStorage[dstix];
               /*
                           * Compute F(a) = min(1,(1-b)/a)
                           */
               /* avoid div by zero exception */
               int faDiv = sv * 255;
               // sv=1 divides by exactly 255, giving fa=255-dv, while sv=0 takes MAX_VALUE, which
               // is clamped to 255 and then multiplied by a zero source term.
               int fa = (faDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv & 0xFF))) / faDiv);
               if (fa > 255)
                  fa = 255;

               /*
               * Compute FB(b) = min(1,(1-a)/b)
               */
               int fb = ((dv & 0xFF) == 0) ? Integer.MAX_VALUE : ((255 * (255 - (255 * sv))) / (dv & 0xFF));
               if (fb > 255)
                  fb = 255;

               /* Compute result alpha value */
               int da = (((255 * sv) * fa) + ((fb * (dv & 0xFF)) + 0x7F)) / 255;

               // Keeps the sum within a byte before the cast.
               if (da > 255) {
                  da = 255;
               }

               dstRawStorage[dstix] = (byte) da;

               dstix++;
            }
         }

      }
   }
}
