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

/**
 * Keeps the destination rgb within the clip; the source contributes nothing.
 */
public class ComposeAtopReverse implements IComposer {

   /**
    * Only the destination buffer is read. The source's size, translation and srcX/srcY still bound
    * the rewritten area.
    */
   @Override
   public void compose(Picture srcPicture, Picture dstPicture,
         Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
      // Destination surface owner and buffer data
      IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
      
      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
      int dstStride = surfaceBuffer.getStorageStride();
      
      // If there is no dest clip, then use the entire surface as the clip
      if (dstClipOnSurface == null) {
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      }
      
      // Adjust source x, y and destination x, y if source x, y are negative
      if (srcX < 0) {
         dstX = dstX - srcX;
         srcX = 0;
      }
      if (srcY < 0) {
         dstY = dstY - srcY;
         srcY = 0;
      }
      
      // The source's width and height plus its translation form the far edge that limits the area.
      Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
      int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
      int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
      
      int toDestX = dstX - srcX;
      int toDestY = dstY - srcY;
      
      // Select the box of the clip we need to update and clip it to our source
      // then rewrite the destination pixels in it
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
            // No source index is kept here because source pixels are never read.
            int dstix = (y * dstStride) + dx1;
            for (int x = dx1; x < dx2; ++x) {
               int dv = dstRawStorage[dstix];
               
               // Each pixel is rewritten from its own channels, which keeps rgb and leaves the top
               // byte 0.
               int dr = (dv >>> 16) & 0xFF;
               int dg = (dv >>> 8) & 0xFF;
               int db = dv & 0xFF;
               
               dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
               ++dstix;
            }
         }
      }
   }

}
