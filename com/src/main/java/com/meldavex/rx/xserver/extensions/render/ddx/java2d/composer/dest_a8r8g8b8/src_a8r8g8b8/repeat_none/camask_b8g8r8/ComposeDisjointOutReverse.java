package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * Computes the Disjoint Out Reverse of a source and destination image using a Component Alpha mask image
 * where the source image does not repeat itself
 */
public class ComposeDisjointOutReverse implements IComposer {
    /**
     * The mask must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException. Each channel has its own factor: the low byte gives the red factor, bits
     * 8-15 the green and bits 16-23 the blue.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        
        IDDXDrawable dw = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer buf = dw.getBuffer();
        int[] dstPixels = (int[])buf.getRawStorage();
        int dstImageIx = buf.getStorageStride();
        
        ISurfaceBuffer srcBuf = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcPixels = (int[])srcBuf.getRawStorage();
        int srcImageIx = srcBuf.getStorageStride();
        
        int[] maskPixels = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskImageIx = maskImage.getWidth();
        
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Moving dstX by the same amount as srcX leaves toDestX unchanged, so only the clip start
        // and the mask origin shift. For srcX = -3 and dstX = 10 this gives srcX = 0 and dstX =
        // 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // These are the right and bottom edges of the source. Destination pixels past them are
        // skipped.
        int srcMaxX = srcPicture.getDrawable().getWidth() + translation.x;
        int srcMaxY = srcPicture.getDrawable().getHeight() + translation.y;

        /** The translation of a source pixel to the destination pixel. */
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        
        /** Composite into the destination only at the mask and source destination pixels */
        for(Box b: dstClipOnSurface) {
            int dstMinX = b.getX1();
            int dstMinY = b.getY1();
            int dstMaxX = b.getX2();
            int dstMaxY = b.getY2();
            
            // If the box lies wholly outside the source, min ends at or past max and the loops
            // below do nothing.
            if (dstMinX < srcX + toDestX) {
                dstMinX = srcX + toDestX;
            }
            
            if (dstMinY < srcY + toDestY) {
                dstMinY = srcY + toDestY;
            }

            if (dstMaxX > srcMaxX + toDestX) {
                dstMaxX = srcMaxX + toDestX;
            }
            
            if (dstMaxY > srcMaxY + toDestY) {
                dstMaxY = srcMaxY + toDestY;
            }
            
            for(int y = dstMinY; y < dstMaxY; ++y) {
                int src_pix = (y - toDestY) * srcImageIx + (dstMinX - toDestX);
                int dst_pix = y * dstImageIx + dstMinX;
                // The mask origin sits at (dstX, dstY), and mask rows are packed at the image
                // width.
                int mask_pix = (y - dstY) * maskImageIx + (dstMinX - dstX);
    
                for(int x = dstMinX; x < dstMaxX; ++x, ++src_pix, ++dst_pix, ++mask_pix) {
                    // Extract each component: A, R, G, B
                    int src = srcPixels[src_pix];
                    int dst = dstPixels[dst_pix];
                    int mask = maskPixels[mask_pix];
                    
                    // Destination factor computation: Fb, Fbr, Fbg, Fbb
                    // Fb = min((255-srcA)/dsta, 1)
                    // Fbr = min((255-srcA*maskR)/dsta, 1)
                    // Fbg = min((255-srcA*maskG)/dsta, 1)
                    // Fbb = min((255-srcA*maskB)/dsta, 1)
                    int fbDiv = dst >>> 24;
                    
                    // A zero destination alpha takes the factor as 1 (255 after the clamp) instead
                    // of dividing by zero. Alpha uses the source alpha in place of the mask.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (src >>> 24))) / fbDiv;
                    // Factors are scaled to 0..255. For srcA = 255, maskR = 128 and dstA = 255
                    // this is 255*127/255 = 127. For dstA = 64 it is 506, which is clamped to 255.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (src >>> 24) * (mask & 0xff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (src >>> 24) * ((mask >>> 8) & 0xff)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (src >>> 24) * ((mask >>> 16) & 0xff)) / fbDiv;
                    
                    fbA = fbA > 255 ? 255 : fbA;
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;
                    
                    // Now the filter has been computed (as Ax, Rx, Gx, Bx), 
                    // composite it using the operation associated with this object.
                    int da = ((dst >>> 24)*fbA + 127)/255;
                    // Here and for da, adding 127 before dividing by 255 rounds to nearest:
                    // 200*128 gives (25600 + 127)/255 = 100. Each product is at most 255*255, so
                    // no channel exceeds 255 and no clamp is needed before packing.
                    int dr = (((dst >>> 16) & 0xff)*fbR + 127)/255;
                    int dg = (((dst >>> 8) & 0xff)*fbG + 127)/255;
                    int db = ((dst & 0xff)*fbB + 127)/255;
                    
                    // Set the output back into the image
                    dstPixels[dst_pix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                }
            }
            
        }
    }

}
