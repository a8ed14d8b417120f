package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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

/**
 * Conjoint IN reverse with a per-channel mask. The source picture supplies its bounds and its bits.
 * Each destination channel is scaled by the source bit times its mask channel over the destination
 * alpha.
 */
public class ComposeConjointInReverse implements IComposer {
   private final BufferedImage maskImage;
   public ComposeConjointInReverse(BufferedImage maskImage) {
     this.maskImage = maskImage;
   }

   @Override
   public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
     IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
     ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
     int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
     int dstStride = surfaceBuffer.getStorageStride();
     ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
     int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
     // The stride is counted in bits, since srcix counts bits.
     int srcStride = srcBuffer.getStorageStride() << 5;
     int[] maskRawStorage =
        ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
     // The mask must be int-backed, with one pixel per int and rows width ints apart, or the cast
     // throws.
     int maskStride = maskImage.getWidth();
     
     if (dstClipOnSurface == null)
        dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
     
     if (srcX < 0) {
       dstX -= srcX;
       srcX = 0;
     }
     if (srcY < 0) {
       dstY -= srcY;
       srcY = 0;
     }
     Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
     int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
     int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

     int toDestX = dstX - srcX;
     int toDestY = dstY - srcY;
     
     for (Box box : dstClipOnSurface) {
       int dx1 = box.getX1(), dy1 = box.getY1();
       int dx2 = box.getX2(), dy2 = box.getY2();
       if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
       if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
       if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
       if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
       for (int y = dy1; y < dy2; y++) {
         int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
         int dstix = y * dstStride + dx1;
         int maskix = (y - dstY) * maskStride + (dx1 - dstX);
         for (int x = dx1; x < dx2; x++) {
           int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1;
           int dv = dstRawStorage[dstix];
           int mv = maskRawStorage[maskix];

           // per-channel destination factors, sv times mask over destination alpha, capped at 255
           int faDiva = dv >>> 24;
           // A zero destination alpha maps to MAX_VALUE instead of being divided by, which would
           // throw. The cap then turns that factor into 255, so the channel is kept.
           int faA = faDiva == 0 ? Integer.MAX_VALUE : (255 * 255 * sv / faDiva);
           int faR = faDiva == 0 ? Integer.MAX_VALUE : (255 * sv * (mv & 0xff) / faDiva);
           int faG = faDiva == 0 ? Integer.MAX_VALUE : (255 * sv * ((mv >>> 8) & 0xff) / faDiva);
           int faB = faDiva == 0 ? Integer.MAX_VALUE : (255 * sv * ((mv >>> 16) & 0xff) / faDiva);
           if (faA > 255) faA = 255;
           if (faR > 255) faR = 255;
           if (faG > 255) faG = 255;
           if (faB > 255) faB = 255;
           // With a set bit faA is 255, because 65025 / alpha is at least 255. So alpha comes through
           // unchanged; a clear bit clears it. Adding 0x7f rounds the divide by 255.
           int da = (((dv >>> 24) * (faA)) + 0x7f) / 0xff;
           // For example, a set bit and mask 128 at destination alpha 255 give faR 128, so red 200 becomes
           // (25600 + 127) / 255 = 100. At destination alpha 64, faR is capped at 255 and red is
           // kept.
           int dr = (((dv >>> 16) & 0xff) * (faR) + 0x7f) / 0xff;
           int dg = (((dv >>> 8) & 0xff) * (faG) + 0x7f) / 0xff;
           int db = ((dv & 0xff) * (faB) + 0x7f) / 0xff;
           
           dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);

           srcix++;
           dstix++;
           maskix++;
         }
       }

     }
   }
}
