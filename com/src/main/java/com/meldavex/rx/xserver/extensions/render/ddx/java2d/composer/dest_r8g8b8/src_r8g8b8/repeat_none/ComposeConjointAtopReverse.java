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
 * Blends with a source factor of 0 and a destination factor of 255, so the
 * destination rgb is kept.
 */
public class ComposeConjointAtopReverse implements IComposer {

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
      
      Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
      int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
      int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
      
      int toDestX = dstX - srcX;
      int toDestY = dstY - srcY;
      
      // Select the box of the clip we need to update and clip it to our source
      // then apply the source compose class algorithm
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
            int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
            int dstix = (y * dstStride) + dx1;
            for (int x = dx1; x < dx2; ++x) {
               // The source pixel is read even though its weight is 0, so srcix must stay inside
               // the source storage.
               int sv = srcRawStorage[srcix];
               int dv = dstRawStorage[dstix];
               
               int faDiv = 255;
               
               // Compute fa
               int fa = 255;
               // An fa of 255 becomes 255 - 255 = 0, so the source contributes nothing.
               fa = fa > 255 ? 0 : 255 - fa;
               
               // Compute fb
               int fbDiv = 255;
               // An fb of 255 keeps each destination channel at full weight.
               int fb = 255;
               if (fb > 255) {
                  fb = 255;
               }
               
               // Compute the final red
               int dr = (((sv >>> 16) & 0xFF) * fa + ((dv >>> 16) & 0xFF) * fb + 127) / 255;
               // If the factors ever summed above 255, a channel could reach 510, and the clamp
               // keeps it within 8 bits.
               if (dr > 255) {
                  dr = 255;
               }
               
               // Compute the final green
               int dg = (((sv >>> 8) & 0xFF) * fa + ((dv >>> 8) & 0xFF) * fb + 127) / 255;
               if (dg > 255) {
                  dg = 255;
               }
               
               // Compute the final blue
               int db = ((sv & 0xFF) * fa + (dv & 0xFF) * fb + 127) / 255;
               if (db > 255) {
                  db = 255;
               }
               
               // Repacking writes only rgb, so the destination's top byte becomes 0 while its
               // channels are unchanged.
               dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
               ++srcix;
               ++dstix;
            }
         }
      }
   }

}
