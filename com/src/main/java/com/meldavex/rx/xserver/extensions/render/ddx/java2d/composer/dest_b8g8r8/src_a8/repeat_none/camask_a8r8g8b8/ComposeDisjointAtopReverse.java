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
 * Disjoint ATOP-reverse composer for a b8g8r8 destination, a8 source and component-alpha a8r8g8b8 mask.
 */
public class ComposeDisjointAtopReverse
    implements IComposer {

  /**
   * Held for the composer's lifetime. compose requires the mask's data buffer to be a
   * DataBufferInt.
   */
  private final BufferedImage maskImage;
  
  public ComposeDisjointAtopReverse(BufferedImage aMaskImage) {
    maskImage = aMaskImage;
  }
  
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    int sIndex;
    int mIndex;
    int s, d;
    int px, py;
    
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // The destination storage must be an int array holding b8g8r8 pixels, red lowest and blue in
    // bits 16 to 23.
    int targetStorage[] = (int[]) surfaceBuffer.getRawStorage();
    int targetStride = surfaceBuffer.getStorageStride();
    
    // The raster returned by getData is a copy. Mask rows are assumed to be exactly the image
    // width apart.
    int[] maskStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
    ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
    byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();
    
    // A missing clip falls back to the drawable's full extents.
    if(dstClipOnSurface == null){
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());      
    }
    
    /*
     * Move a negative source origin to zero, shifting the destination by the same amount
     */    
    if(srcX < 0){
      dstX -= srcX;
      srcX = 0;
    }
    
    if(srcY < 0){
      dstY -= srcY;
      srcY = 0;      
    }
    
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    
    // Only the source alpha is read. The source also bounds the written area through its size and
    // surface translation.
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    
    int toDestX = dstX - srcX; 
    int toDestY = dstY - srcY;
    
    // An empty clipped box runs no iterations. Example: srcX -4 and dstX 6 become 0 and 10, so
    // columns start at 10.
    for (Box box :dstClipOnSurface) {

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
      
      for (py = regionY1; py < regionY2; py++) {
        sIndex = py * targetStride + regionLeft;
        // Mask (0,0) corresponds to destination (dstX, dstY) after the shift.
        mIndex = (py - dstY) * maskStride + (regionLeft - dstX);
        
        for (px = regionLeft; px < regionRight; px++) {
          d = targetStorage[sIndex];
          s = maskStorage[mIndex];
          int sa = srcRawStorage[(py - toDestY) * srcStride + (px - toDestX)] & 0xff;
          
                    int faDivR = (s >>> 16) & 0xff;
                    int faDivG = (s >>> 8) & 0xff;
                    int faDivB = (s) & 0xff;
          
                    int faR = (faDivR == 0)?Integer.MAX_VALUE:(0 / faDivR);
                    int faG = (faDivG == 0)?Integer.MAX_VALUE:(0 / faDivG);
                    int faB = (faDivB == 0)?Integer.MAX_VALUE:(0 / faDivB);
                    
                    faR = (faR > 255)?255:faR;
                    faG = (faG > 255)?255:faG;
                    faB = (faB > 255)?255:faB;
          
                    int fbDiv = 255;
                    
                    int fbR = fbDiv * (255 - ((sa * ((s >>> 16) & 0xff) + 127) / 255)) / 255;
                    int fbG = fbDiv * (255 - ((sa * ((s >>> 8) & 0xff) + 127) / 255)) / 255;
                    int fbB = fbDiv * (255 - ((sa * (s & 0xff) + 127) / 255)) / 255;
                    
                    // Two subtractions from 255 cancel, so each factor equals the mask channel
                    // times the source alpha. Mask 0 clears the destination channel; mask 255 under
                    // an opaque source keeps it.
                    fbR = (fbR > 255)?0:(255 - fbR);
                    fbG = (fbG > 255)?0:(255 - fbG);
                    fbB = (fbB > 255)?0:(255 - fbB);
          
          // Channels match by colour, not byte position. Rounded to nearest: d 200 and mask 64
          // (opaque source) give 12927 / 255 = 50.
          int dr = ((d & 0xff) * fbR + 127) / 255;
          int dg = (((d >>> 8) & 0xff) * fbG + 127) / 255;
          int db = (((d >>> 16) & 0xff) * fbB + 127) / 255;
          
          // The alpha byte is always written as zero.
          targetStorage[sIndex] = (db << 16) | (dg << 8) | dr;
          sIndex++;
          mIndex++;
        }
      }
    }
    return;  
  }
}
