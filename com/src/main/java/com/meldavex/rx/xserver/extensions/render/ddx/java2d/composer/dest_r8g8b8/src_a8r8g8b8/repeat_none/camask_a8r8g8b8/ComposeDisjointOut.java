package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Writes each source channel where the matching mask component is zero, and 0 where it is not.
 * Earlier destination contents are never read.
 */
public class ComposeDisjointOut
  implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
      this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
/** @scanner dim(dstImage)=2  ixname(x) ixtype(dstsrc) baseptr(dstRawStorage) baseix(dstix) basestride(dstStride)  
* and dim(srcImage)=2  ixname(x) ixtype(dstsrc) baseptr(srcRawStorage) baseix(srcix) basestride(srcStride)  */
      IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
      // The source is read from its drawable's own buffer, with its own stride.
      IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
 
      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
/**
* @scanner dim(dstImage)=2 baseptr(dstRawStorage) basestride(dstStride)
*/
      int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
      int dstStride = surfaceBuffer.getStorageStride();
      ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
/**
* @scanner dim(srcImage)=2 baseptr(srcRawStorage) basestride(srcStride)
*/
      int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
      int srcStride = srcBuffer.getStorageStride();

/**
* @scanner dim(maskImage)=2 baseptr(maskRawStorage) basestride(maskStride)
*/
      int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
      // getData() copies the whole mask image on every call. Rows are indexed with the image width
      // as the stride.
      int maskStride = maskImage.getWidth();
      // A null clip means the whole destination drawable.
      if (dstClipOnSurface == null)
        dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      
/** Translation from top left corner of the picture to picture's drawable buffer */
      if (srcX < 0) {
        // A negative source offset shifts the destination by the same amount, so the pixel pairing
        // is kept.
        dstX -= srcX;
        srcX = 0;
      }
      if (srcY < 0) {
        dstY -= srcY;
        srcY = 0;
      }
/**
* Target region on the destination 
*/
      Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
      int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
      int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
      int toDestX = (dstX - srcX);
      int toDestY = (dstY - srcY);
 
/**
* @scanner structure(dstClipOnSurface) dim(dstX) ixname(dstx) ixtype(dstonly)
*/
      for (Box box : dstClipOnSurface) {
        // Each box is narrowed to the source area mapped onto the destination. An empty result
        // skips both loops.
        int dx1 = box.getX1();
        int dy1 = box.getY1();
        int dx2 = box.getX2();
        int dy2 = box.getY2();
/* Picture's valid regions for destination 
* - move dst region to account for the surface origin
*/        
        if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
        if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
        if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
        if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
/**
* @scanner dim(dstImage)=2  ixname(x) ixtype(dstsrc) baseptr(srcRawStorage) baseix(srcix) basestride(srcStride)  
* and  dim(dstImage)=2  ixname(x) ixtype(dstsrc) baseptr(maskRawStorage) baseix(maskix) basestride(maskStride)  
* and  dim(dstImage)=2  ixname(x) ixtype(dstsrc) baseptr(dstRawStorage) baseix(dstix) basestride(dstStride)  
* and  dim(dstImage)=2  ixname(y) ixtype(dstsrc) baseptr(srcRawStorage) baseix(srcix) basestride(srcStride)  
* and  dim(dstImage)=2  ixname(y) ixtype(dstsrc) baseptr(maskRawStorage) baseix(maskix) basestride(maskStride)  
* and  dim(dstImage)=2  ixname(y) ixtype(dstsrc) baseptr(dstRawStorage) baseix(dstix) basestride(dstStride)  
*/        
        for (int y = dy1; y < dy2; ++y) {
          // Subtracting toDestX maps destination column dx1 back to its source column.
          int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
          int dstix = (y * dstStride) + dx1;
          // The mask's top left corner sits at the adjusted (dstX, dstY).
          int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
          for (int x = dx1; x < dx2; ++x) {
            int sv = srcRawStorage[srcix];
            int mv = maskRawStorage[maskix];
            // Masker alphas
            int faDivR = (mv >>> 16) & 0xff;
            int faDivG = (mv >>> 8) & 0xff;
            int faDivB = mv & 0xff;
  
            // Zero divided by a nonzero component is 0. A zero component gives MAX_VALUE, which
            // the clamp turns into 255, so fa is only ever 0 or 255.
            int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
            int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
            int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
          
            faR = faR > 255 ? 255 : faR;
            faG = faG > 255 ? 255 : faG;
            faB = faB > 255 ? 255 : faB;
          
            // With fa 255, (s * 255 + 127) / 255 returns s exactly; for example, s 200 gives 51127
            // / 255 = 200. With fa 0 the channel is 0.
            int dr = (((sv>>>16) & 0xff) * faR + 0x7f) / 0xff;
            int dg = (((sv>>>8) & 0xff) * faG + 0x7f) / 0xff;
            int db = ((sv & 0xff) * faB + 0x7f) / 0xff;
            // Source alpha is ignored and the top byte is written as zero.
            dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
            // All three indexes advance one pixel per column.
            srcix++;
            dstix++;
            maskix++;
          }
        }
      }
    }
}
