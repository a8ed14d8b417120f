/*
 * Clears destination pixels to zero over the clip region, or over the whole drawable when the clip
 * is null. Each box is first cut to the source rectangle placed on the destination. The source
 * contributes only its size and surface translation, and no source pixel is read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Disjoint IN composer for a b8g8r8 destination, a8 source and component-alpha a8r8g8b8 mask.
 */
public class ComposeDisjointIn
    implements IComposer {

  /**
   * Mask pixels in a8r8g8b8 order, one int each, with the image width as row stride.
   */
  private final BufferedImage maskImage;
  
  public ComposeDisjointIn(BufferedImage aMaskImage) {
    maskImage = aMaskImage;
  }
  
  /**
   * Every destination pixel in the clipped area is set to zero.
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    int sIndex;
    int mIndex;
    int s;
    int px, py;
    
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int targetStorage[] = (int[]) surfaceBuffer.getRawStorage();
    int targetStride = surfaceBuffer.getStorageStride();
    
    int[] maskStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    
    // A null clip means the drawable's full extent.
    if(dstClipOnSurface == null){
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());      
    }
    
    /*
     * Move a negative source origin to zero, shifting the destination by the same amount
     */    
    if(srcX < 0){
      // Example: srcX -3 and dstX 10 become 0 and 13. The offset stays the same, but the area then
      // starts three columns further right.
      dstX -= srcX;
      srcX = 0;
    }
    
    if(srcY < 0){
      dstY -= srcY;
      srcY = 0;      
    }
    
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    
    // The source size bounds the cleared area even though source pixels are never read.
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    
    
    
    int toDestX = dstX - srcX; 
    int toDestY = dstY - srcY;
    
    for (Box box:dstClipOnSurface) {

        int regionLeft = box.getX1();
      int regionY1 = box.getY1();
      int regionRight = box.getX2();
      int regionY2 = box.getY2();
      
      // clip the box to the source extents mapped onto the destination
      if (regionLeft < (srcX + toDestX)) {
        regionLeft = srcX + toDestX;
      }
      
      if (regionY1 < (srcY + toDestY)) {
        regionY1 = srcY + toDestY;
      }
      
      if (regionRight > (srcX2 + toDestX)) {
        regionRight = (srcX2 + toDestX);
      }
      
      if (regionY2 > (srcY2 + toDestY)) {
        regionY2 = (srcY2 + toDestY);
      }
      
      // A box that the clipping leaves empty skips both loops.
      for (py = regionY1; py < regionY2; py++) {
        sIndex = py * targetStride + regionLeft;
        mIndex = (py - dstY) * maskStride + (regionLeft - dstX);
        
        for (px = regionLeft; px < regionRight; px++) {
          // The mask word is read at each pixel, so the mask must span the clipped area measured
          // from (dstX, dstY).
          s = maskStorage[mIndex];
          
          // All four bytes of the word become zero, including the top one.
          targetStorage[sIndex] = 0;
          sIndex++;
          mIndex++;
        }
      }
    }
    return;  
  }
}
