/*
 * Zeroes every destination pixel that lies in both the clip region and the rectangle the source
 * picture covers at the given offset; the source pixel data is never read. compose chooses a
 * default clip, normalises a negative source origin and derives the source bounds in surface space
 * from the drawable size plus surface translation. It then trims each clip box to those bounds and
 * clears the remaining rows of the int destination storage.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeSrc implements IComposer
{
   @Override
   public void compose(final Picture srcPicture,
                       final Picture dstPicture,
                       Region dstClipOnSurface,
                       int srcX,
                       int srcY,
                       int dstX,
                       int dstY)
   {
      final IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
      final ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
      // The destination must be int storage with one element per pixel; the stride counts those
      // elements.
      final int dstRawStorage[] = (int []) dstSurfaceBuffer.getRawStorage();
      final int dstStride = dstSurfaceBuffer.getStorageStride();
      
      
      // A null clip is replaced by a region covering the whole destination drawable.
      if (dstClipOnSurface == null)
      {
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      }
      
      
      // A negative source origin is moved to zero and the destination origin shifts to match. srcY
      // -6 with dstY 2 becomes srcY 0 with dstY 8.
      if (srcX < 0)
      {
         dstX -= srcX;
         srcX = 0;
      }
      
      if (srcY < 0)
      {
         dstY -= srcY;
         srcY = 0;
      }
      
      final Point srcPictureSurfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
      final int srcDrawableToSurfaceTranslateX = srcPictureSurfaceTranslation.x;
      final int srcDrawableToSurfaceTranslateY = srcPictureSurfaceTranslation.y;
   
   
      // Source bounds in surface space, so they compare directly with the clip box coordinates.
      final int srcWidth = srcPicture.getDrawable().getWidth() + srcDrawableToSurfaceTranslateX;
      final int srcHeight = srcPicture.getDrawable().getHeight() + srcDrawableToSurfaceTranslateY;
      
      // Offset that turns a source coordinate into a destination coordinate. The trimming below
      // uses it to place the source rectangle.
      final int xCorrect = dstX - srcX;
      final int yCorrect = dstY - srcY;
      
      for (final Box clipBox : dstClipOnSurface)
      {
         int device_dst_x1 = clipBox.getX1();
         int device_dst_y1 = clipBox.getY1();
         int device_dst_x2 = clipBox.getX2();
         int device_dst_y2 = clipBox.getY2();
   
         // prune to composite op region
         if (device_dst_x1 < (xCorrect + srcX))
         {
            device_dst_x1 = (xCorrect + srcX);
         }
         
         if (device_dst_y1 < (yCorrect + srcY))
         {
            device_dst_y1 = (yCorrect + srcY);
         }
         
         if (device_dst_x2 > (xCorrect + srcWidth))
         {
            device_dst_x2 = (xCorrect + srcWidth);
         }
         
         if (device_dst_y2 > (yCorrect + srcHeight))
         {
            device_dst_y2 = (yCorrect + srcHeight);
         }
   
         // When trimming leaves y1 >= y2 or x1 >= x2, the loops skip the box. With yCorrect 8 and
         // srcHeight 10, only rows 8 through 17 can be written.
         for (int dstPictureDrawable_y2 = device_dst_y1;
              dstPictureDrawable_y2 < device_dst_y2;
              dstPictureDrawable_y2++)
         {
   
            // Start of row y in the int array: y times the stride, plus the trimmed left edge.
            int dstix = (dstPictureDrawable_y2 * dstStride + device_dst_x1);
   
            for (int dstPictureDrawable_x2 = device_dst_x1;
                 dstPictureDrawable_x2 < device_dst_x2;
                 dstPictureDrawable_x2++)
            {
               
               // All 32 bits of the pixel are set to zero, whatever the mask or the old colour.
               dstRawStorage[dstix] = 0;
                     
               dstix++;
            } // pixel
         }    // y
      }        // clip boxes
   }           // compose
}
