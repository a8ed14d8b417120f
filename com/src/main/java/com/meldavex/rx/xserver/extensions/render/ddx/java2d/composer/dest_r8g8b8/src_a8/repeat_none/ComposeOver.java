/*
 * Walks the destination pixels that fall inside both the clip region and the rectangle covered by
 * the source picture. Each red, green and blue byte is multiplied by 255 minus the source mask
 * byte at the same position, with rounding. compose chooses a clip, normalises a negative source
 * origin, derives the source bounds in surface space and trims every clip box to them. Each
 * trimmed row is then processed with a byte index into the source and an int index into the
 * destination, both advancing one element per pixel.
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

public class ComposeOver implements IComposer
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
      final IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
      final ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
      final int dstRawStorage[] = (int []) dstSurfaceBuffer.getRawStorage();
      final int dstStride = dstSurfaceBuffer.getStorageStride();
      final ISurfaceBuffer srcSurfaceBuffer = srcDrawable.getBuffer();
      // The source must be backed by a byte array, one byte per pixel; the destination cast above
      // needs an int array.
      final byte srcRawStorage[] = (byte[]) srcSurfaceBuffer.getRawStorage();
      final int srcStride = srcSurfaceBuffer.getStorageStride();
      
      // No clip means the destination drawable's full extent is used.
      if (dstClipOnSurface == null)
      {
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      }
      
      
      // A negative source origin is clamped to zero, and the destination origin moves by the lost
      // amount to keep the mapping. srcY -4 with dstY 0 becomes srcY 0 with dstY 4.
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
      
      // The surface translation is added so these bounds are in the same space as the clip boxes.
      final int srcWidth = srcPicture.getDrawable().getWidth() + srcDrawableToSurfaceTranslateX;
      final int srcHeight = srcPicture.getDrawable().getHeight() + srcDrawableToSurfaceTranslateY;
      
      // Destination coordinate minus source coordinate for the same pixel; dstX 4 with srcX 0
      // gives 4.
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

         // If trimming leaves y1 at or past y2, or x1 at or past x2, the loops do no work for that
         // box.
         for (int dstPictureDrawable_y2 = device_dst_y1;
              dstPictureDrawable_y2 < device_dst_y2;
              dstPictureDrawable_y2++)
         {
            // Index of the matching source byte: undo the offsets, then use the source stride in
            // bytes. Destination (6, 9) with xCorrect 4, yCorrect 4 and stride 32 reads source
            // byte 5*32 + 2 = 162.
            int srcix = ((dstPictureDrawable_y2 - yCorrect) * srcStride + (device_dst_x1 - xCorrect));
            int dstix = (dstPictureDrawable_y2 * dstStride + device_dst_x1);
            
            for (int dstPictureDrawable_x2 = device_dst_x1;
                 dstPictureDrawable_x2 < device_dst_x2;
                 dstPictureDrawable_x2++)
            {
               final byte maskb = srcRawStorage[srcix];
               final int dstValue = dstRawStorage[dstix];
               
               // Masking with 255 turns the signed byte into 0..255.
               final int maskIntValue = (maskb & 255);
               
               final int outAdjust = 255 - maskIntValue;
               
               // Rounded scaling: (c*(255 - m) + 127) / 255. Channel 128 with mask 128 gives
               // (128*127 + 127) / 255 = 64. Mask 255 gives 0 for any channel.
               final int Dr = (((dstValue >>> 16) & 255) * outAdjust + 127) / 255;
               final int Dg = (((dstValue >>> 8) & 255) * outAdjust + 127) / 255;
               final int Db = ((dstValue & 255) * outAdjust + 127) / 255;
   
               // Repacking only bits 0 to 23 clears the top byte of the pixel.
               dstRawStorage[dstix] = (Dr << 16) | (Dg << 8) | (Db);
               
               srcix++;
               dstix++;
            } // pixel
         }    // y
      }        // clip boxes
   }           // compose
}
