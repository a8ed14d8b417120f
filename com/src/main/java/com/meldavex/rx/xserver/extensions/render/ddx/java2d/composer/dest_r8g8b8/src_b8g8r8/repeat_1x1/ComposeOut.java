/*
 * Clears every destination pixel inside the clip to zero and never reads the source picture or the
 * offsets. The destination buffer's raw storage is cast to an int array holding one packed pixel
 * per element, and each clip box is then walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOut implements IComposer {
   @Override
   public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY ) {
      IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      Object raw_dst_img = surfaceBuffer.getRawStorage();
      // The cast throws a ClassCastException if the surface does not store its pixels as an int
      // array.
      int[] dstRawStorage = (int[])raw_dst_img;
      int dstStride = surfaceBuffer.getStorageStride();

      // With no clip given, the whole extent of the destination drawable is cleared.
      if ( dstClipOnSurface == null ) {
         dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
      }

      for( Box box : dstClipOnSurface ) {

         int dx1 = box.getX1();
         int dy1 = box.getY1();
         int dx2 = box.getX2();
         int dy2 = box.getY2();
         for( int y = dy1; y < dy2; y++ ) {
            // The stride counts int elements per row, so with a stride of 640 a row at y = 3
            // starting at x1 = 10 begins at index 1930.
            int dstix = y*dstStride + dx1;
            // Box edges are half-open, so x2 and y2 are excluded, and a box with x2 <= x1 writes
            // nothing.
            for( int x = dx1; x < dx2; x++ ) {
               dstRawStorage[dstix]=0;
               ++dstix;
            }
         }
      }
   }
}
