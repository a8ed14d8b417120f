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
 * Computes the In Reverse of a source and destination image using a Component Alpha mask image
 * where the source image does not repeat itself
 */
public class ComposeInReverse implements IComposer {
    /**
     * The mask must be backed by a DataBufferInt. Its low byte scales red, bits 8-15 scale green
     * and bits 16-23 scale blue.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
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
        
        // Shifting dstX with srcX keeps toDestX fixed and skips destination columns that would map
        // to negative source columns. The mask origin moves with dstX.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // These are the source's right and bottom edges, which limit the pixels that change.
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
                    // Fb = srcA
                    // Fbr = srcA * maskR
                    // Fbg = srcA * maskG
                    // Fbb = srcA * maskB
                    int fbA = src >>> 24;
                    int fbR = ((src >>> 24)*(mask & 0xff) + 127)/255;
                    int fbG = ((src >>> 24)*((mask >>> 8) & 0xff) + 127)/255;
                    int fbB = ((src >>> 24)*((mask >>> 16) & 0xff) + 127)/255;
                    
                    // Now the filter has been computed (as Ax, Rx, Gx, Bx), 
                    // composite it using the operation associated with this object.
                    int da = ((dst >>> 24)*fbA + 127)/255;
                    // Each color channel is scaled by its factor with rounding: dstR 200, srcA 255
                    // and maskR 128 give (25600 + 127)/255 = 100. A factor of 0 clears the channel
                    // and 255 keeps it. Results never exceed 255, so no clamp is needed.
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
