/*
 * Composes an a8 source through a per-channel a8r8g8b8 mask onto a 32-bit destination surface,
 * rewriting the destination in place. The destination holds red in its low byte and blue in bits
 * 16 to 23. The clip region, or the whole destination drawable when none is given, is walked box
 * by box. Each box is cut to the source rectangle mapped onto the destination. Each destination
 * channel then keeps only the share left after the source alpha times the matching mask channel is
 * removed.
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
 * Conjoint XOR composer for a b8g8r8 destination, a8 source and component-alpha a8r8g8b8 mask.
 */
public class ComposeConjointXor
implements IComposer {

  /**
   * Mask pixels, one int each in a8r8g8b8 order, read from an int data buffer; the image width
   * serves as its row stride, so rows are taken to be exactly that many ints apart.
   */
  private final BufferedImage maskImage;
  
  public ComposeConjointXor(BufferedImage aMaskImage) {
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
    int targetStorage[] = (int[]) surfaceBuffer.getRawStorage();
    int targetStride = surfaceBuffer.getStorageStride();
    
    int[] maskStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
    ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
    byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();
    
    // Without a clip, the whole drawable extent is composed.
    if(dstClipOnSurface == null){
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());      
    }
    
    /*
     * Move a negative source origin to zero, shifting the destination by the same amount
     */    
    if(srcX < 0){
      // Example: srcX -3 and dstX 10 become 0 and 13. toDestX stays 13, but the left clip below
      // now starts at 13, so source column 0 is the first one read.
      dstX -= srcX;
      srcX = 0;
    }
    
    if(srcY < 0){
      dstY -= srcY;
      srcY = 0;      
    }
    
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    
    // Only the source alpha is read. The source size, offset by its surface translation, also
    // bounds the area written.
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    
    
    
    // Offsets from source to destination coordinates; a destination x maps back to source x as px
    // - toDestX.
    int toDestX = dstX - srcX; 
    int toDestY = dstY - srcY;
    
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
      
      // A box emptied by the clipping has regionLeft >= regionRight or regionY1 >= regionY2, so
      // its loops write nothing.
      for (py = regionY1; py < regionY2; py++) {
        // The destination index uses surface coordinates as they are, while the mask's origin sits
        // at (dstX, dstY).
        sIndex = py * targetStride + regionLeft;
        mIndex = (py - dstY) * maskStride + (regionLeft - dstX);
        
        for (px = regionLeft; px < regionRight; px++) {
          d = targetStorage[sIndex];
          s = maskStorage[mIndex];
          int sa = srcRawStorage[(py - toDestY) * srcStride + (px - toDestX)] & 0xff;
          
                    int faDivR = (s >>> 16) & 0xff;
                    int faDivG = (s >>> 8) & 0xff;
                    int faDivB = (s) & 0xff;
          
                    // These factors come out 0 for every mask value. 65025 / m exceeds 255 unless
                    // m is 255, where it equals 255, and m 0 takes MAX_VALUE, which is also
                    // clamped to 0.
                    int faR = (faDivR == 0)?Integer.MAX_VALUE:(255*255 / faDivR);
                    int faG = (faDivG == 0)?Integer.MAX_VALUE:(255*255 / faDivG);
                    int faB = (faDivB == 0)?Integer.MAX_VALUE:(255*255 / faDivB);
                    
                    faR = (faR > 255)?0:(255 - faR);
                    faG = (faG > 255)?0:(255 - faG);
                    faB = (faB > 255)?0:(255 - faB);
          
                    int fbDiv = 255;
                    
                    int fbR = fbDiv * ((sa * ((s >>> 16) & 0xff) + 127) / 255) / 255;
                    int fbG = fbDiv * ((sa * ((s >>> 8) & 0xff) + 127) / 255) / 255;
                    int fbB = fbDiv * ((sa * (s & 0xff) + 127) / 255) / 255;
                    
                    // 255 * c / 255 is exactly c, so each destination factor is 255 minus the
                    // matching mask channel times the source alpha. Mask 255 under an opaque source
                    // clears the channel; mask 0 leaves it.
                    fbR = (fbR > 255)?0:(255 - fbR);
                    fbG = (fbG > 255)?0:(255 - fbG);
                    fbB = (fbB > 255)?0:(255 - fbB);
          
          // Example with an opaque source and red mask 128: sa times m rounds to 128, so fbR is
          // 127, and destination red 200 gives (25400 + 127) / 255 = 100.
          int dr = ((d & 0xff) * fbR + 127) / 255;
          int dg = (((d >>> 8) & 0xff) * fbG + 127) / 255;
          int db = (((d >>> 16) & 0xff) * fbB + 127) / 255;
          
          // The top byte of the stored word is always written as zero.
          targetStorage[sIndex] = (db << 16) | (dg << 8) | dr;
          sIndex++;
          mIndex++;
        }
      }
    }
    return;  
  }
}
