/*
 * Composites a 1-bit source picture onto an 8-bit alpha destination using an atop rule, with an
 * a8r8g8b8 mask image supplying a per-pixel alpha and no source repeat. The mask is given at
 * construction and read on each call as packed ints. compose offsets the source to the destination
 * and trims each clip box to the source rectangle. Along each row it steps the source bit,
 * destination byte and mask int together.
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

/**
 * Atop composite of a 1-bit source onto an 8-bit alpha destination, with the destination weighted
 * by 1 minus the source bit times the alpha byte of an a8r8g8b8 mask image; no source repeat.
 */
public class ComposeAtop implements IComposer {

  /**
   * Mask pixels are indexed from the destination origin, not from the clip box.
   */
  private final BufferedImage maskImage;
  
  public ComposeAtop(BufferedImage maskImage) {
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
    
    // The cast assumes the image is backed by an int buffer with one packed ARGB int per pixel;
    // any other buffer type throws ClassCastException.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    // The mask row length in ints is the image width.
    int maskStride = maskImage.getWidth();
    
    if(dstClipOnSurface == null)
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    
    // This runs before the mask index is computed, so a negative source origin also shifts which
    // mask pixel lines up with each destination pixel.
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
        // The mask row and column are measured from dstX and dstY, so mask pixel (0,0) sits at the
        // destination origin.
        int maskix = ((y - dstY) * maskStride) + ((dx1 - dstX));
        
        for(int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
          // 1-bit source pixel, most significant bit first
          int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1;
          
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          
          int fa = dv & 0xFF;
          // The unsigned shift yields the mask alpha byte as 0 to 255 even when the top bit is
          // set.
          int fbA = 0xFF - ((mv >>> 24) * sv);

          // sv 1, dv 0x40, mask alpha 0x80: fa 64, fbA 127, da 64; sv 0 gives fbA 255, da 64. The
          // 0x7F rounds to nearest.
          int da = ((((mv >>> 24) * sv) * fa) + (((dv & 0xFF) * fbA) + 0x7F))/0xFF;
          // For any dv and mask alpha m with the bit set, m*dv + dv*(255-m) equals 255*dv, so
          // after rounding the byte keeps its value, just as it does with the bit clear.
          if(da > 0xFF) da = 0xFF;

          dstRawStorage[dstix] = (byte)(da);
        }
      }
    }    
  }
}
