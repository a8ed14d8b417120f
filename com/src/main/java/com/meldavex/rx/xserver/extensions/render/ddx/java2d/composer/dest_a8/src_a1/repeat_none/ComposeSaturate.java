/*
 * Composites a 1-bit source picture onto an 8-bit alpha destination with a saturate rule and no
 * source repeat. compose maps source coordinates to destination coordinates by a fixed offset and
 * trims each clip box to the source rectangle. It then walks each row, reading one bit per pixel
 * and rewriting the destination byte in place.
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

public class ComposeSaturate implements IComposer {

  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable(); 
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
    // The destination holds one byte per pixel, so row y starts at y times this stride.
    int dstStride = surfaceBuffer.getStorageStride();
    
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    // source stride in bits (32 pixels per int)
    int srcStride = srcBuffer.getStorageStride() << 5;
    
    // With no clip region, the whole destination drawable is composited.
    if(dstClipOnSurface == null)
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    
    // A negative source origin is moved to 0 and the destination is shifted by the same amount, so
    // srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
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
      
      // Trims the box to the source rectangle mapped into destination space; if that leaves x1 >=
      // x2 or y1 >= y2, the loops below skip the box.
      if(dx1 < (srcX + toDestX)) dx1 = (srcX + toDestX);
      if(dy1 < (srcY + toDestY)) dy1 = (srcY + toDestY);
      if(dx2 > (srcX2 + toDestX)) dx2 = (srcX2 + toDestX);
      if(dy2 > (srcY2 + toDestY)) dy2 = (srcY2 + toDestY);

      for(int y = dy1; y < dy2; y++) {
        int srcix = ((y - toDestY) * srcStride) + ((dx1 - toDestX));
        int dstix = (y * dstStride) + dx1;
        
        for(int x = dx1; x < dx2; x++, srcix++, dstix++) {
          // 1-bit source pixel, most significant bit first
          int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1;
          
          int dv = dstRawStorage[dstix];
          
          int faDiv = (0xFF * sv);
          
          // A clear bit gives faDiv 0, and the MAX_VALUE sentinel avoids dividing by zero; fa then
          // caps at 255 but is multiplied by sv 0 below.
          int fa = faDiv == 0 ? Integer.MAX_VALUE : (((0xFF * (0xFF - (dv & 0xFF))) / faDiv));
          if(fa > 0xFF) fa = 0xFF;
          
          // A clear bit keeps the byte: dv 0x40 gives (0 + 16320 + 127)/255 = 64. A set bit
          // saturates it: fa is 191, and (48705 + 16320 + 127)/255 = 255.
          int da = ((0xFF * sv * fa) + ((0xFF * (dv & 0xFF)) + 0x7F))/0xFF;
          if(da > 0xFF) da = 0xFF;
          
          dstRawStorage[dstix] = (byte)(da);
        }
      }
    }    
  }
}
