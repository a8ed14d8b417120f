/*
 * Darkens each pixel of a 24-bit destination surface through a per-channel mask image: every red,
 * green and blue value is scaled by the inverse of the matching mask channel. The source picture's
 * colours are never read. The source only bounds the area, which is intersected with every box of
 * the destination clip region before the per-pixel loop runs. The mask is addressed relative to
 * the destination origin, with a row stride equal to the mask's width.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeXor implements IComposer
   {
   private final BufferedImage maskImage;


   public ComposeXor(BufferedImage maskImage)
      {
      this.maskImage = maskImage;
      }


   @Override
   public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
      {
      IDDXDrawable         surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
      ISurfaceBuffer       surfaceBuffer = surfaceOwner.getBuffer();
      int                  dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
      int                  dstStride = surfaceBuffer.getStorageStride();
      final int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
      final int maskStride = maskImage.getWidth();
      // With no clip region, the whole destination drawable is covered.
      if(dstClipOnSurface==null)
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

      // A negative source offset moves the destination start the other way and starts the source
      // at 0; e.g. srcX=-3, dstX=10 becomes srcX=0, dstX=13.
      if(srcX<0)
         {
         dstX = dstX - srcX;
         srcX = 0;
         }
      if(srcY<0)
         {
         dstY = dstY - srcY;
         srcY = 0;
         }

      Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
      final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
      final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
      // Offset from source to destination coordinates; with srcX=0 and dstX=13, source column c
      // lands on destination column c+13.
      final int toDestX = dstX - srcX;
      final int toDestY = dstY - srcY;

      for(Box box :dstClipOnSurface)
         {
         int dx1 = box.getX1();
         int dy1 = box.getY1();
         int dx2 = box.getX2();
         int dy2 = box.getY2();

         //  cull to src bounds...
         if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
         if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
         if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
         if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

         for(int y = dy1; y < dy2; y++)
            {
            int dstix = (y * dstStride + dx1);
            // Mask row and column are counted from the adjusted destination origin, so pixel
            // (dstX, dstY) reads mask entry 0.
            int maskix = (y - dstY) * maskStride + (dx1 - dstX);
            for(int x = dx1; x < dx2; x++)
               {
               final int dv = dstRawStorage[dstix];
               final int mv = maskRawStorage[maskix];
               // The factor per channel is 255 minus the mask value: a mask of 0 keeps the channel
               // and a mask of 255 clears it.
               final int fbR = 255 - ((mv >>> 16) & 0xFF);
               final int fbG = 255 - ((mv >>> 8) & 0xFF);
               final int fbB = 255 - (mv & 0xFF);
               // Scaling rounds to the nearest value: a value of 200 with a mask of 64 gives a
               // factor of 191, and (200*191+127)/255 = 150.
               final int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
               final int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
               final int db = ((dv & 0xFF) * fbB + 127) / 255;
               // The top 8 bits are always written as zero.
               dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
               dstix++;
               maskix++;
               }
            }
         }

      }
   }
