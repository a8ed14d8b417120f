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
 * Sets the destination rgb to all 0's within the clip.
 */
public class ComposeClear implements IComposer {

   @Override
   public void compose(Picture srcPicture, Picture dstPicture,
         Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
      // Source pixels are never read, but the source's size, translation and srcX/srcY still limit
      // the cleared area.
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
      
      Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
      int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
      int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
      
      int toDestX = dstX - srcX;
      int toDestY = dstY - srcY;
      
      // Select the box of the clip we need to update and clip it to our source
      // then clear it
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
            int dstix = (y * dstStride) + dx1;
            for (int x = dx1; x < dx2; ++x) {
               // Writing 0 clears rgb and the top byte together.
               dstRawStorage[dstix] = 0;
               ++dstix;
            }
         }
      }
   }

}
