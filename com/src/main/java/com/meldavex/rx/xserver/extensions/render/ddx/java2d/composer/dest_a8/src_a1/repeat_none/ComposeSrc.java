/*
 * Copies a 1-bit source picture into an 8-bit alpha destination with no source repeat, ignoring
 * what the destination held. compose maps source coordinates to destination coordinates by a fixed
 * offset and trims each clip box to the source rectangle. For each pixel it writes 0 or 255
 * according to the source bit.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeSrc implements IComposer {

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
    
    if(dstClipOnSurface == null)
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    
    // Keeps source indices non-negative by shifting the destination origin by the same distance.
    if(srcX < 0) { dstX -= srcX; srcX = 0; }
    if(srcY < 0) { dstY -= srcY; srcY = 0; }
    
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    
    // Adding toDestX and toDestY turns a source coordinate into a destination coordinate;
    // subtracting them goes back.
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
        // Bit index of the first pixel in this row: the source row times the stride in bits, plus
        // the source column.
        int srcix = ((y - toDestY) * srcStride) + ((dx1 - toDestX));
        int dstix = (y * dstStride) + dx1;
        
        for(int x = dx1; x < dx2; x++, srcix++, dstix++) {
          // 1-bit source pixel, most significant bit first
          int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1;
          
          // A set bit gives 255 and a clear bit gives 0; the cast stores 255 as byte -1, which
          // reads back as 0xFF after masking.
          int da = (0xFF * sv);
          dstRawStorage[dstix] = (byte)(da);
        }
      }
    }    
  }
}
