/*
 * Rewrites each destination pixel inside both the clip region and the source rectangle from its
 * own red, green and blue bytes. The colour stays the same and the top byte of the stored int
 * becomes zero; the source storage is never read. compose picks a default clip, normalises a
 * negative source origin, derives the source bounds from the drawable size plus surface
 * translation, and trims every clip box to them before walking the rows.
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

public class ComposeOverReverse implements IComposer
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
      // The cast requires int storage with one element per pixel; the stride is counted in those
      // elements.
      final int dstRawStorage[] = (int []) dstSurfaceBuffer.getRawStorage();
      final int dstStride = dstSurfaceBuffer.getStorageStride();
      
      
      // A null clip becomes a region covering the destination drawable's extent.
      if (dstClipOnSurface == null)
      {
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      }
      
      
      // A negative source origin moves onto zero and the destination shifts by the same amount.
      // srcX -5 with dstX 20 becomes srcX 0 with dstX 25.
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
      
      // Source bounds in surface space include the picture's surface translation.
      final int srcWidth = srcPicture.getDrawable().getWidth() + srcDrawableToSurfaceTranslateX;
      final int srcHeight = srcPicture.getDrawable().getHeight() + srcDrawableToSurfaceTranslateY;
      
      // Maps a source coordinate into destination space; only the trimming below uses it here.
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
         
         // An empty or inverted box after trimming makes these loops run zero times.
         for (int dstPictureDrawable_y2 = device_dst_y1;
              dstPictureDrawable_y2 < device_dst_y2;
              dstPictureDrawable_y2++)
         {
            // The first pixel of row y in the int array, at y times the stride plus x1.
            int dstix = (dstPictureDrawable_y2 * dstStride + device_dst_x1);
            
            for (int dstPictureDrawable_x2 = device_dst_x1;
                 dstPictureDrawable_x2 < device_dst_x2;
                 dstPictureDrawable_x2++)
            {
               final int dstValue = dstRawStorage[dstix];
               
               // The three colour bytes are unpacked unchanged; only bits 24 to 31 are left out.
               final int Dr = ((dstValue >>> 16) & 255);
               final int Dg = ((dstValue >>> 8) & 255);
               final int Db = (dstValue & 255);
               
               // Packing only the low 24 bits is what clears the top byte of the pixel.
               dstRawStorage[dstix] = (Dr << 16) | (Dg << 8) | (Db);
               
               dstix++;
            } // pixel
         }    // y
      }        // clip boxes
   }           // compose
}
