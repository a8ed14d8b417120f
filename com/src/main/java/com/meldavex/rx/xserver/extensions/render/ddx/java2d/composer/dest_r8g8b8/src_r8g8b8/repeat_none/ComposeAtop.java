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
 * Copies the source rgb onto the destination within the clip.
 */
public class ComposeAtop implements IComposer {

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
         dstX = dstX - srcX;
         srcX = 0;
      }
      if (srcY < 0) {
         dstY = dstY - srcY;
         srcY = 0;
      }
      
      // The source's right and bottom limits include its surface translation.
      Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
      int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
      int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
      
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
            // srcix and dstix advance together, one int per pixel, so each row pairs pixels one to
            // one.
            int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
            int dstix = (y * dstStride) + dx1;
            for (int x = dx1; x < dx2; ++x) {
               int sv = srcRawStorage[srcix];
               
               // Unpacking and repacking the channels drops the source's top byte, so only rgb
               // reaches the destination.
               int dr = (sv >>> 16) & 0xFF;
               int dg = (sv >>> 8) & 0xFF;
               int db = sv & 0xFF;
               
               dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
               ++srcix;
               ++dstix;
            }
         }
      }
   }

}
