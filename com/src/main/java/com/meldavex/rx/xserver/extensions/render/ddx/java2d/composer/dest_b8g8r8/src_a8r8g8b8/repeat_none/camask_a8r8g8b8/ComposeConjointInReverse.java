/*
 * Scales each b8g8r8 destination pixel channel by the matching byte of a component-alpha mask,
 * within the area the source picture would cover; source pixels are never read. compose fetches
 * the destination storage, defaults a null clip to the destination extents and moves negative
 * source offsets onto the destination. It then trims each clip box to the source rectangle in
 * destination space, so the source's size and surface translation still bound the work.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointInReverse implements IComposer{
  private final BufferedImage maskImage;
  public ComposeConjointInReverse(BufferedImage maskImage){
    this.maskImage = maskImage;
  }
  @Override
  public void compose(
      Picture srcPicture,
      Picture dstPicture,
      Region dstClipOnSurface,
      int srcX,
      int srcY,
      int dstX,
      int dstY
  ){
    // Only the destination buffer is fetched; the source picture supplies just its size and
    // translation.
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    
    // The mask must be int-backed and unpadded, because its width is the row stride.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    
    if(dstClipOnSurface == null){
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
          dstPicture.getDrawable().getDrawableExtents());
    }
    
    // Folding a negative srcX into dstX keeps toDestX the same while shifting the mask origin,
    // which is indexed from dstX.
    if(srcX < 0){
      dstX -= srcX;
      srcX = 0;
    }
    
    if(srcY < 0){
      dstY -= srcY;
      srcY = 0;
    }
    
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    
    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;
    
    int dstix, maskix;
    int dv, mv;
    int dr,dg,db;
    
    /*
     * fra = 0
     * frb = Ma for each mask channel Ma
     * 
     * Cr = frb*Dr
     */
    int fbDiv;
    int frbR, frbG, frbB;
    
    for(final Box box : dstClipOnSurface){
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      
      // Clamps the box to the source extent mapped into destination space; an empty result makes
      // the loops skip the box.
      if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
      
      for(int y = dy1; y < dy2; y++){
        dstix = y*dstStride + dx1;
        // The mask has no bounds check, so it must cover the clipped area relative to dstX/dstY.
        maskix = (y - dstY)*maskStride + (dx1 - dstX);
        for(int x = dx1; x < dx2; x++, dstix++, maskix++){
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];
          
          // the source color is never used, only the destination is scaled
          fbDiv = 255;
          // 255*c/255 equals c exactly, so each factor is the mask channel and the 255 clamps
          // below never fire.
          frbR = (255*((mv >>> 16)&0x00FF))/fbDiv;
          frbG = (255*((mv >>> 8)&0x00FF))/fbDiv;
          frbB = (255*(mv & 0x00FF))/fbDiv;
          
          frbR = frbR > 255 ? 255 : frbR;
          frbG = frbG > 255 ? 255 : frbG;
          frbB = frbB > 255 ? 255 : frbB;
          
          // destination is b8g8r8: red in the low byte, blue in the high byte
          dr = ((
              frbR*(dv & 0x00FF) +
                  0x7F/*for rounding*/
              )/255);
          // Each channel becomes (c*D+127)/255: c=128, D=200 gives (25600+127)/255 = 100, and the
          // result never exceeds 255.
          dg = ((
              frbG*((dv>>>8) & 0x00FF) +
              0x7F/*for rounding*/
              )/255);
          db = ((
              frbB*((dv>>>16) & 0x00FF)+
               0x7F/*for rounding*/
              )/255);
          
          // The alpha byte is written as zero.
          dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
        }
      }
    }
  }

}
