/*
 * Rewrites each 8-bit alpha destination pixel inside the clip in place by scaling it with one
 * source bit. With the top bit of the source's first int word set, every byte keeps its value;
 * with it clear, every byte becomes 0. The clip's boxes are walked row by row at one byte per
 * pixel, and a null clip falls back to the destination's extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeIn implements IComposer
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
            // The stride is in bytes and each a8 pixel is one byte, so the row starts at
            // y*stride+x1 and the index then advances by one; boxes must lie inside the buffer.
            int dstix = y * dstStride + dx1;

            for (int x = dx1; x < dx2; x++) {
               byte dv = dstRawStorage[dstix];

               /*
                                  * Storing the alpha values in 8.8 format with rounding added before scaling back to 0-255
                                  */
               int fa = dv & 0xFF;

               // sv=1 with dv=100 gives (25500+127)/255=100, while sv=0 gives 127/255=0.
               int da = ((sv * 255) * fa + 0x7F) / 255;

               dstRawStorage[dstix] = (byte) da;

               dstix++;
            }
         }
      }
   }
}
