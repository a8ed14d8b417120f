/*
 * Applies a conjoint-Out composite with a per-channel mask, drawing a three-byte source whose red
 * sits in the low byte onto an ARGB destination in place. compose follows the same path as the
 * composers above. It reads the raw arrays, defaults a null clip to the drawable extents and cuts
 * each box to the mapped source rectangle. Per pixel it takes the ratio of destination alpha to
 * each mask channel and inverts it to 255 minus the ratio, floored at 0. Alpha becomes 255 minus
 * destination alpha, and each colour channel becomes source times mask times the inverted factor.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOut implements IComposer {
    /**
     * Mask whose origin lines up with dstX/dstY on the destination, read as packed ints with red
     * in bits 16-23.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        // getData copies the raster, so the mask is only read. The width acts as row stride, so
        // the backing array must be int-based with no row padding.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // A negative source origin shifts dstX/dstY by the same amount, keeping dstX - srcX
        // unchanged and moving the mask origin to the new start.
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
        
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Each box is cut to the mapped source rectangle; an empty result makes the loops
            // below run zero times.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
            
            for(int y = dy1; y < dy2; y++) {
                // Source and destination rows use their own strides, the mask is offset from
                // dstX/dstY, and all three indices advance together.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                
                for(int x = dx1; x < dx2; x++) {
                
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    
                    int mv = maskRawStorage[maskix];
                    
                    // faA = max(0, 1 - da)
                    // faR = max(0, 1 - da / mr)
                    // faG = max(0, 1 - da / mg)
                    // faB = max(0, 1 - da / mb)
                    
                    int faDivA = 255;
                    // A zero mask channel gives MAX_VALUE below, which the inversion maps to a
                    // factor of 0.
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;
                    
                    // Reduces to the destination alpha, which is at most 255, so faA becomes 255
                    // minus that alpha.
                    int faA = (255 * (dv >>> 24)) / 255;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;
                    
                    // Ratios above 255, including MAX_VALUE, become 0 and the rest become 255
                    // minus the ratio. With da 128, mr 255 gives a ratio of 128 and a factor of
                    // 127, while mr 64 gives 510 and a factor of 0.
                    faA = faA > 255 ? 0 : 255 - faA;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    int da = (faA);
                    // Red comes from the low source byte and blue from the high one. The source is
                    // scaled by the mask and rounded, then by the factor and rounded again; with
                    // red 200, mr 255 and faR 127 this gives 200, then (25400 + 127) / 255 = 100.
                    int dr = (((((sv) & 0xff) * faDivR + 127) / 255) * faR + 127) / 255;
                    int dg = (((((sv >>> 8) & 0xff) * faDivG + 127) / 255) * faG + 127) / 255;
                    int db = (((((sv >>> 16) & 0xff) * faDivB + 127) / 255) * faB + 127) / 255;
                    
                    // Packs alpha and colours into bits 24, 16, 8 and 0; each is at most 255.
                    dstRawStorage[dstix] = (((da) << 24) | (dr << 16) | (dg << 8) | db);
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
