/*
 * Scales each destination pixel, channel by channel, by 255 minus the product of a one-bit source
 * pixel and the matching per-component mask channel. Set source bits under a strong mask therefore
 * darken the destination. compose fetches the raw arrays, makes the source origin non-negative and
 * trims every clip box to the area the source covers. It then scans each trimmed row with
 * destination and mask indices advancing together. Pixels outside the trimmed boxes are not
 * written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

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
 * Composes a conjoint_out_reverse mode on the dest_b8g8r8, src_a1, repeat_none, camask_r8g8b8 picture types to the surface
 *
 */
public class ComposeConjointOutReverse implements IComposer {
    /**
     * Per-component mask, one int per pixel, with red in bits 16..23, green in 8..15, blue in
     * 0..7, and its width as row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse( BufferedImage maskImage ) {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source rows are addressed in bits, 32 pixels per int, so a stride of 2 ints gives 64
        // bits a row.
        int srcStride = srcBuffer.getStorageStride()<<5;
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if( dstClipOnSurface == null )
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // Shifting the destination origin by the same amount keeps dstX - srcX, so source pixels
        // left of or above 0 are never reached.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY= 0;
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
            
            // Trimmed to the destination pixels backed by source pixels; an empty result leaves
            // dx1 >= dx2 or dy1 >= dy2, and no pixel is touched.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }
            
            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are relative to (dstX, dstY); with dstX 10, dstY 10 and stride
                // 50, the row starting at (15, 12) begins at mask index 2 * 50 + 5 = 105.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                for(int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    // For bit 197 this reads int 6 and shifts right by 31 - 5 = 26.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;
                    
                    int fbDiv = 255;
                    // Each factor equals the source bit times its mask channel, because 255 * sv*c
                    // / 255 = sv*c. It is then inverted, so mask 255 under a set bit clears the
                    // channel and mask 0 or a clear bit keeps it.
                    int fbR = 255 * sv * ((mv >>> 16) & 0xFF) / 255;
                    int fbG = 255 * sv * ((mv >>> 8) & 0xFF) / 255;
                    int fbB = 255 * sv * ((mv) & 0xFF) / 255;
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;
                    
                    // Rounded scale: 200 with mask 64 under a set source bit (factor 191) gives
                    // (38200 + 127) / 255 = 150.
                    int dr = (((dv) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8)  & 0xFF) * fbG + 127) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 127) / 255;
                    // Channels are repacked in the same positions, and the top byte is written as
                    // zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
