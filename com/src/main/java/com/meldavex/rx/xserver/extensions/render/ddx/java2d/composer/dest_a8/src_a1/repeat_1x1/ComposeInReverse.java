/*
 * Scales each 8-bit alpha destination pixel inside the clip in place by a factor taken from one
 * source bit. The top bit of the source's first int word is read once; when it is set, every byte
 * keeps its value, and when it is clear, every byte becomes 0. The clip's boxes are walked row by
 * row at one byte per pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInReverse implements IComposer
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

               // The factor depends only on sv, so it is 255 or 0 for every pixel.
               int fb = (sv * 255);

               // fb=255 with dv=37 gives (9435+127)/255=37, and fb=0 writes 0; the result never
               // exceeds 255, so the byte cast keeps it.
               int da = ((dv & 0xFF) * fb + 0x7F) / 255;

               dstRawStorage[dstix] = (byte) da;

               dstix++;
            }
         }
      }
   }
}
