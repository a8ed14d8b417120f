/*
 * Rewrites each 8-bit alpha destination pixel inside the clip in place, using one source bit as
 * the source alpha. Only the top bit of the source's first int word is read, so sv is 0 or 1 for
 * the whole call. With 1, every destination byte keeps its value, and with 0, every byte becomes
 * 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointInReverse implements IComposer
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

      // The unsigned shift leaves just the top bit, 0 or 1, which is scaled by 255 below.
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
               byte dv = dstRawStorage[dstix];


               // sv=1 gives 0/dv, so fb=0, while sv=0 gives 65025/dv, e.g. 650 for dv=100; dv=0
               // takes MAX_VALUE to avoid dividing.
               int fb = ((dv & 0xFF) == 0) ? Integer.MAX_VALUE : ((255 * (255 - (255 * sv))) / (dv & 0xFF));
               // Values above 255 map to 0, others to 255-fb: sv=1, dv=100 keeps 100, since
               // (100*255+127)/255=100.
               if (fb > 255)
                  fb = 0;
               else
                  fb = 255 - fb;

               int da = (((dv & 0xFF) * fb) + 0x7F) / 255;

               dstRawStorage[dstix] = (byte) da;

               dstix++;
            }
         }

      }
   }
}
