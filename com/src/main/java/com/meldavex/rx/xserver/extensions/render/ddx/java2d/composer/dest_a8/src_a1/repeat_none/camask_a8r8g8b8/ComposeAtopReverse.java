/*
 * Composites a 1-bit source picture onto an 8-bit alpha destination using a reversed atop rule,
 * weighted by the alpha byte of an a8r8g8b8 mask image, with no source repeat. compose offsets the
 * source to the destination and trims each clip box to the source rectangle. Along each row it
 * steps the source bit, destination byte and mask int together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_a8r8g8b8;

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

public class ComposeAtopReverse implements IComposer {

  /**
   * The mask image is fixed at construction; its pixels line up with the destination starting from
   * dstX and dstY.
   */
  private final BufferedImage maskImage;
  
  public ComposeAtopReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }
  
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable(); 
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    // source stride in bits (32 pixels per int)
    int srcStride = srcBuffer.getStorageStride() << 5;
    
    // Reads the mask as packed ARGB ints; the cast needs a raster backed by an int buffer.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    
    if(dstClipOnSurface == null)
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    
    // Adjusting dstX here also moves the mask origin that maskix uses below.
    if(srcX < 0) { dstX -= srcX; srcX = 0; }
    if(srcY < 0) { dstY -= srcY; srcY = 0; }
    
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    
    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;
    
    for(Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      
      if(dx1 < (srcX + toDestX)) dx1 = (srcX + toDestX);
      if(dy1 < (srcY + toDestY)) dy1 = (srcY + toDestY);
      if(dx2 > (srcX2 + toDestX)) dx2 = (srcX2 + toDestX);
      if(dy2 > (srcY2 + toDestY)) dy2 = (srcY2 + toDestY);

      for(int y = dy1; y < dy2; y++) {
        int srcix = ((y - toDestY) * srcStride) + ((dx1 - toDestX));
        int dstix = (y * dstStride) + dx1;
        // Mask pixel for dx1 on row y, counted from the destination origin; stepping maskix along
        // with x keeps it aligned.
        int maskix = ((y - dstY) * maskStride) + ((dx1 - dstX));
        
        for(int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
          // 1-bit source pixel, most significant bit first
          int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1;
          
          // The byte is sign-extended, so it is masked with 0xFF before use.
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          
          // Both weights carry sv: a clear bit zeroes each term, leaving only the rounding 127,
          // which divides to 0.
          int fa = 0xFF - (dv & 0xFF);
          int fbA = sv * (mv >>> 24);

          // sv 1, dv 0x40, mask alpha 0x80: fa 191, fbA 128, da 128; sv 0 gives fbA 0, da 0. 0x7F
          // rounds the divide by 255.
          int da = ((((mv >>> 24) * sv) * fa) + (((dv & 0xFF) * fbA) + 0x7F))/0xFF;
          // With the bit set, m*(255-dv) + dv*m equals 255*m, so the result is the mask alpha
          // whatever the destination held; dv 0xC0 with alpha 0x80 still gives 128.
          if(da > 0xFF) da = 0xFF;

          dstRawStorage[dstix] = (byte)(da);
        }
      }
    }    
  }
}
