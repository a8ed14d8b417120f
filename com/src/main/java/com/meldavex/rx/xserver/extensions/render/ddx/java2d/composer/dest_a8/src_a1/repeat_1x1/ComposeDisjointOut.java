/*
 * Rewrites each 8-bit alpha destination pixel inside the clip in place from one source bit. When
 * the top bit of the source's first int word is set, each byte becomes 255 minus its old value;
 * when it is clear, each becomes 0. The clip's boxes are walked row by row at one byte per pixel,
 * and each row starts from the byte stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOut implements IComposer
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

      // sv is 0 or 1 for the whole call; the casts above require byte storage for the destination
      // and int storage for the source.
      int sv = (srcRawStorage[0] >>> 31);


         /* If we have a null mask/clipping region, just use the dst extents */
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
               // Get the destination data
               byte dv = dstRawStorage[dstix];

               /* Compute F(a) = min(1,(1-b)/a) */
               /* if sa == 0, avoid the division and let fa clamp to 255 */
               int faDiv = sv * 255;
               // With sv=1 the division by 255 is exact, so fa=255-dv, e.g. 155 for dv=100; with
               // sv=0, MAX_VALUE is clamped to 255 just below.
               int fa = (faDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xFF)) / faDiv);


               if (fa > 255)
                  fa = 255;

               /* Compute result alpha value */
               int da = (((sv * 255) * fa) + 0x7F) / 255;
               dstRawStorage[dstix] = (byte) da;

               dstix++;
            }
         }

      }
   }
}
