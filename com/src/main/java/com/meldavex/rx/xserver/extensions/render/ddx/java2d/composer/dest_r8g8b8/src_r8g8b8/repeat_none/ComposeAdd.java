/*
 * Adds each source pixel's red, green and blue bytes to those of the destination pixel, capping
 * each sum at 255, over every box of the destination clip. Both pictures are read as int arrays of
 * packed 0xRRGGBB pixels with row strides. Each clip box is trimmed to the source area moved by
 * the source-to-destination offset, then walked row by row with a running index into each array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeAdd implements IComposer {
   
   @Override
   public void compose(Picture srcPicture, Picture dstPicture,
         Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
      // Source and destination surface owners and buffer data
      IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
      IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
      
      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
      int dstStride = surfaceBuffer.getStorageStride();
      
      ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
      int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
      int srcStride = srcBuffer.getStorageStride();
      
      // If there is no dest clip, then use the entire surface as the clip
      if (dstClipOnSurface == null) {
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      }
      
      // Adjust source x, y and destination x, y if source x, y are negative
      if (srcX < 0) {
         // toDestX is unchanged (10-(-3) and 13-0 both give 13), but the left clamp srcX + toDestX
         // rises from 10 to 13, so no column left of source column 0 is read.
         dstX = dstX - srcX;
         srcX = 0;
      }
      if (srcY < 0) {
         dstY = dstY - srcY;
         srcY = 0;
      }
      
      Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
      // Exclusive right edge of the source, including the surface translation of the source
      // picture.
      int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
      int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
      
      // A source coordinate plus this offset gives the destination coordinate.
      int toDestX = dstX - srcX;
      int toDestY = dstY - srcY;
      
      // Select the box of the clip we need to update and clip it to our source
      // then apply the source to it
      for (Box box : dstClipOnSurface) {
         int dx1 = box.getX1();
         int dy1 = box.getY1();
         int dx2 = box.getX2();
         int dy2 = box.getY2();

         // restrict clip box to drawable + offset
         if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
         if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
         if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
         if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

         for (int y = dy1; y < dy2; ++y) {
            // Source row y - toDestY, column dx1 - toDestX; with offset (5,2), y=7, dx1=10 and
            // stride 100 this is 5*100+5 = 505.
            int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
            int dstix = (y * dstStride) + dx1;
            for (int x = dx1; x < dx2; ++x) {
               int sv = srcRawStorage[srcix];
               int dv = dstRawStorage[dstix];
               
               // Each sum can reach 510, so it is capped; 200+100=300 is stored as 255.
               int dr = ((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF);
               if (dr > 255) {
                  dr = 255;
               }
               
               int dg = ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF);
               if (dg > 255) {
                  dg = 255;
               }
               
               int db = (sv & 0xFF) + (dv & 0xFF);
               if (db > 255) {
                  db = 255;
               }
               
               // Only the low 24 bits are built, so the top byte of the stored pixel is always
               // zero.
               dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
               ++srcix;
               ++dstix;
            }
         }
      }
   }

}
