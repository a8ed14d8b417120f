/*
 * Applies a conjoint-In composite with a per-channel mask, drawing a three-byte source whose red
 * sits in the low byte onto an ARGB destination in place. The mask image is fixed at construction,
 * and compose reads the raw int arrays of the destination, the source and the mask. It then clips
 * each destination box to the source rectangle mapped into destination space and, per pixel,
 * derives a factor from destination alpha over each mask channel. Alpha is kept, and each colour
 * channel becomes source times mask times that clamped factor.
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

public class ComposeConjointIn implements IComposer {
    /**
     * Mask whose origin lines up with dstX/dstY on the destination, read as packed ints with red
     * in bits 16-23.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointIn(BufferedImage maskImage) {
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
        
        // BufferedImage.getData returns a copy of the raster, so the mask is only read. The cast
        // needs an int-backed image, and the width serves as row stride, so each mask row must
        // hold exactly width ints.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        
        // Without a clip, the whole destination drawable is the area to compose.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // Moving a negative source origin onto the destination leaves dstX - srcX unchanged but
        // raises the start of the drawn area. For example, srcX -3 and dstX 10 become 0 and 13, so
        // pixels left of 13 are skipped and the mask starts at 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        
        // Right and bottom source edges in surface coordinates; the left and top edges stay at
        // srcX/srcY.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Offset added to a source coordinate to reach the destination; subtracting it maps back.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Each box is cut to the mapped source rectangle; if that leaves dx1 >= dx2 or dy1 >=
            // dy2, the loops below run zero times.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
            
            for(int y = dy1; y < dy2; y++) {
                // Row start indices: source and destination use their buffer strides, and the mask
                // is relative to dstX/dstY. All three then step by one per pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                
                for(int x = dx1; x < dx2; x++) {
                
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    
                    int mv = maskRawStorage[maskix];
                    
                    // faA = min(1, da)
                    // faR = min(1, da / mr)
                    // faG = min(1, da / mg)
                    // faB = min(1, da / mb)
                    
                    int faDivA = 255;
                    // Each mask channel serves both as the divisor for its factor and as a
                    // multiplier of the source channel below.
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;
                    
                    // Dividing by 255 reduces this to the destination alpha itself, so faA never
                    // exceeds 255 and the alpha written below is unchanged.
                    int faA = (255 * (dv >>> 24)) / 255;
                    // A zero mask channel gives MAX_VALUE, which the clamp turns into 255, a full
                    // factor. With da 128, mr 64 gives 510, clamped to 255, and mr 255 gives
                    // 128.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;
                    
                    if(faA > 255)
                        faA = 255;
                    
                    if(faR > 255)
                        faR = 255;
                    
                    if(faG > 255)
                        faG = 255;
                    
                    if(faB > 255)
                        faB = 255;

                    int da = faA;
                    // Red comes from the low source byte and blue from the high one. Each channel
                    // is scaled by its mask channel and factor; (x * m * f + 32512) / 65025 rounds
                    // to nearest.
                    int dr = (((sv) & 0xff) * faDivR * faR + 32512) / 65025;
                    int dg = (((sv >>> 8) & 0xff) * faDivG * faG + 32512) / 65025;
                    int db = (((sv >>> 16) & 0xff) * faDivB * faB + 32512) / 65025;
                    
                    // Packs alpha, red, green and blue into bits 24, 16, 8 and 0; each value is at
                    // most 255, since 255 * 255 * 255 + 32512 divided by 65025 is 255, so no field
                    // spills into the next.
                    dstRawStorage[dstix] = (((da) << 24) | (dr << 16) | (dg << 8) | db);
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
    
}
