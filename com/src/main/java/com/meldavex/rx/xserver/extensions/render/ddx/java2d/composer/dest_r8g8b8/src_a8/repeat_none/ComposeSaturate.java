/*
 * Visits the destination pixels that fall inside both the clip region and the rectangle the source
 * picture covers at the given offset. For each pixel it reads the source mask byte and the
 * destination pixel. It writes the pixel back built from its red, green and blue bytes as they
 * were, so the top byte ends up zero. compose picks a default clip, moves a negative source origin
 * onto zero and derives the source bounds in surface space. It then trims every clip box to those
 * bounds and walks the rows with paired source and destination indices.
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

public class ComposeSaturate implements IComposer
{
   // COMPOSE SATURATION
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
      final IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
      final ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
      final int dstRawStorage[] = (int []) dstSurfaceBuffer.getRawStorage();
      final int dstStride = dstSurfaceBuffer.getStorageStride();
      final ISurfaceBuffer srcSurfaceBuffer = srcDrawable.getBuffer();
      // The source must be byte storage, one byte per pixel, and its stride is counted in bytes;
      // the destination above is int storage.
      final byte srcRawStorage[] = (byte[]) srcSurfaceBuffer.getRawStorage();
      final int srcStride = srcSurfaceBuffer.getStorageStride();
      
      
      // With no clip, the destination drawable's full extent is used.
      if (dstClipOnSurface == null)
      {
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      }
      
      
      // Clamps a negative source origin to zero and pushes the destination origin forward by the
      // same amount. srcX -1 with dstX 3 becomes srcX 0 with dstX 4.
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
      
      // The bounds add the picture's surface translation, so the trimming compares like with like
      // against clip boxes in surface space.
      final int srcWidth = srcPicture.getDrawable().getWidth() + srcDrawableToSurfaceTranslateX;
      final int srcHeight = srcPicture.getDrawable().getHeight() + srcDrawableToSurfaceTranslateY;
      
      // Difference between destination and source coordinates; adding it maps a source position
      // into destination space.
      final int xCorrect = dstX - srcX;
      final int yCorrect = dstY - srcY;
      
      for (final Box clipbox : dstClipOnSurface)
      {
         int device_dst_x1 = clipbox.getX1();
         int device_dst_y1 = clipbox.getY1();
         int device_dst_x2 = clipbox.getX2();
         int device_dst_y2 = clipbox.getY2();
         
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
         
         // Trimming can leave a box empty or inverted, and then nothing is read or written for it.
         for (int dstPictureDrawable_y2 = device_dst_y1;
              dstPictureDrawable_y2 < device_dst_y2;
              dstPictureDrawable_y2++)
         {
            // Source index for the row start, mapped back through the offsets. Destination (8, 7)
            // with xCorrect 4, yCorrect 4 and a 16-byte stride gives 3*16 + 4 = 52.
            int srcix = ((dstPictureDrawable_y2 - yCorrect) * srcStride + (device_dst_x1 - xCorrect));
            int dstix = (dstPictureDrawable_y2 * dstStride + device_dst_x1);
            
            for (int dstPictureDrawable_x2 = device_dst_x1;
                 dstPictureDrawable_x2 < device_dst_x2;
                 dstPictureDrawable_x2++)
            {
               final byte maskb = srcRawStorage[srcix];
               final int dstValue = dstRawStorage[dstix];
               
               // Masking with 255 gives the byte's unsigned value, 0..255.
               final int faDiv = (maskb & 255);
               
               int fa = faDiv == 0 ? Integer.MAX_VALUE : 0 / faDiv;
               
               if (fa > 255)
               {
                  fa = 255;
               }
               
               // The three colour bytes are unpacked from the destination pixel; bits 24 to 31 are
               // not kept.
               final int Dr = ((dstValue >>> 16) & 255);
               final int Dg = ((dstValue >>> 8) & 255);
               final int Db = (dstValue & 255);
   
               // Only the low 24 bits are packed back, so the stored int's top byte becomes zero.
               dstRawStorage[dstix] = (Dr << 16) | (Dg << 8) | (Db);
               
               // Both indices move one element per pixel, because each buffer holds one element
               // per pixel along a row.
               srcix++;
               dstix++;
            } // pixel
         }    // y
      }        // clip boxes
   }           // compose
}
