/*
 * For each destination pixel inside both the clip region and the source rectangle, multiplies the
 * red, green and blue bytes by 255 minus the source mask byte, with rounding. A mask of 0 keeps
 * the colour and 255 zeroes it. compose sets a default clip, moves a negative source origin onto
 * zero, derives the source bounds in surface space and trims every clip box to them. It then walks
 * each trimmed row with a byte index into the source and an int index into the destination,
 * stepping both per pixel.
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

public class ComposeXor implements IComposer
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
      // Requires byte storage for the source, one byte per pixel, with the stride counted in
      // bytes.
      final byte srcRawStorage[] = (byte[]) srcSurfaceBuffer.getRawStorage();
      final int srcStride = srcSurfaceBuffer.getStorageStride();
      
      
      // A missing clip defaults to the destination drawable's full extent.
      if (dstClipOnSurface == null)
      {
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      }
      
      
      // A negative source origin is clamped to zero and the destination shifts by the same amount.
      // srcX -7 with dstX 1 becomes srcX 0 with dstX 8.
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
      
      // The surface translation is added so the bounds share the clip boxes' coordinate space.
      final int srcWidth = srcPicture.getDrawable().getWidth() + srcDrawableToSurfaceTranslateX;
      final int srcHeight = srcPicture.getDrawable().getHeight() + srcDrawableToSurfaceTranslateY;
      
      // Maps a source coordinate to its destination coordinate; dstX 8 with srcX 0 gives 8.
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
         
         // An empty or inverted box after trimming leaves these loops with nothing to do.
         for (int dstPictureDrawable_y2 = device_dst_y1;
              dstPictureDrawable_y2 < device_dst_y2;
              dstPictureDrawable_y2++)
         {
            // The row's first destination pixel, mapped back into the source. Destination (10, 12)
            // with xCorrect 8, yCorrect 8 and stride 40 gives source byte 4*40 + 2 = 162.
            int srcix = ((dstPictureDrawable_y2 - yCorrect) * srcStride + (device_dst_x1 - xCorrect));
            int dstix = (dstPictureDrawable_y2 * dstStride + device_dst_x1);
            
            for (int dstPictureDrawable_x2 = device_dst_x1;
                 dstPictureDrawable_x2 < device_dst_x2;
                 dstPictureDrawable_x2++)
            {
               final byte maskb = srcRawStorage[srcix];
               final int dstValue = dstRawStorage[dstix];
               
               // Turns the signed byte into its unsigned value, 0..255.
               final int maskIntValue = (maskb & 255);
               
               final int outAdjust = 255 - maskIntValue;
               
               // The 127 makes the division by 255 round to nearest. Channel 255 with mask 1 gives
               // (255*254 + 127) / 255 = 254, and mask 255 gives 0. The largest intermediate,
               // 65152, cannot overflow an int.
               final int Dr = (((dstValue >>> 16) & 255) * outAdjust + 127) / 255;
               final int Dg = (((dstValue >>> 8) & 255) * outAdjust + 127) / 255;
               final int Db = ((dstValue & 255) * outAdjust + 127) / 255;
                  
               // Only the three colour bytes are packed, so the top byte of the stored int comes
               // out zero.
               dstRawStorage[dstix] = (Dr << 16) | (Dg << 8) | (Db);
               
               srcix++;
               dstix++;
            } // pixel
         }    // y
      }        // clip boxes
   }           // compose
}
