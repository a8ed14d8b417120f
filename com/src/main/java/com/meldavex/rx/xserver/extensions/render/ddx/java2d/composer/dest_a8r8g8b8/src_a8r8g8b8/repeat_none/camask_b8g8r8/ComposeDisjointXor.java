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
 * Computes the Disjoint Xor of a source and destination image using a Component Alpha mask image
 * where the source image does not repeat itself
 */
public class ComposeDisjointXor implements IComposer {
    /**
     * The mask must be backed by a DataBufferInt. Its low byte drives red, bits 8-15 drive green
     * and bits 16-23 drive blue.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        
        IDDXDrawable dw = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable sw = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer buf = dw.getBuffer();
        int[] dstPixels = (int[])buf.getRawStorage();
        int dstImageIx = buf.getStorageStride();

        buf = sw.getBuffer();
        int[] srcPixels = (int[])buf.getRawStorage();
        int srcImageIx = buf.getStorageStride();
        
        int[] maskPixels = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskImageIx = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Shifting dstX with srcX keeps toDestX fixed and skips destination columns that would map
        // to negative source columns. The mask origin moves with dstX. For srcX = -3 and dstX = 10
        // this gives srcX = 0 and dstX = 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // These are the source's right and bottom edges. A box wholly outside them ends with min
        // at or past max, so nothing is drawn.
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
                // The source pixel is the destination pixel moved back by (toDestX, toDestY). The
                // mask origin sits at (dstX, dstY), and mask rows are packed at the image width.
                int src_pix = (y - toDestY) * srcImageIx + (dstMinX - toDestX);
                int dst_pix = y * dstImageIx + dstMinX;
                int mask_pix = (y - dstY) * maskImageIx + (dstMinX - dstX);
    
                for(int x = dstMinX; x < dstMaxX; ++x, ++src_pix, ++dst_pix, ++mask_pix) {
                    // Extract each component: A, R, G, B
                    int src = srcPixels[src_pix];
                    int dst = dstPixels[dst_pix];
                    int mask = maskPixels[mask_pix];
                    
                    // Source factor computation: Fa, Fra, Fga, Fba
                    // Fa = min((1-da)/sa,1)
                    // Fra = min((1-da)/(sa*maskr),1)
                    // Fga = min((1-da)/(sa*maskg),1)
                    // Fba = min((1-da)/(sa*maskb),1)
                    int faDivA = src >>> 24;
                    int faDivR = ((src >>> 24)*(mask & 0xff) + 127)/255;
                    int faDivG = ((src >>> 24)*((mask >>> 8) & 0xff) + 127)/255;
                    int faDivB = ((src >>> 24)*((mask >>> 16) & 0xff) + 127)/255;
                    
                    // The alpha divisor is the source alpha.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255*(255 - (dst >>> 24))) / faDivA;
                    // A zero divisor takes the factor as 1 (255 after the clamp) instead of
                    // dividing by zero. For dstA = 200, sa = 255 and maskR = 255 the factor is
                    // 255*55/255 = 55. For dstA = 128 and maskR = 64 it is 506, which is clamped to
                    // 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255*(255 - (dst >>> 24))) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255*(255 - (dst >>> 24))) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255*(255 - (dst >>> 24))) / faDivB;
                    
                    faA = faA > 255 ? 255 : faA;
                    faR = faR > 255 ? 255 : faR;
                    faG = faG > 255 ? 255 : faG;
                    faB = faB > 255 ? 255 : faB;

                    // Destination factor computation: Fb, Fbr, Fbg, Fbb
                    // Fb = min((1-sa)/da,1)
                    // Fbr = min((1-sa*maskr)/da,1)
                    // Fbg = min((1-sa*maskg)/da,1)
                    // Fbb = min((1-sa*maskb)/da,1)
                    int fbDiv = dst >>> 24;
                    
                    // fbA uses the source alpha in place of the mask.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255 - (src >>> 24))) / fbDiv;
                    // For sa = 255, maskR = 128 and dstA = 255 the factor is 127. A zero
                    // destination alpha takes the factor as 1 instead of dividing by zero.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (src >>> 24) * (mask & 0xff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (src >>> 24) * ((mask >>> 8) & 0xff)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (src >>> 24) * ((mask >>> 16) & 0xff)) / fbDiv;
                    
                    fbA = fbA > 255 ? 255 : fbA;
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;
                    
                    // Now both of the filters have been computed (as Ax, Rx, Gx, Bx), 
                    // composite them using the operation associated with this object.
                    int da = ((src >>> 24)*faA + (dst >>> 24)*fbA + 127)/255;
                    // Both terms can reach 255*255 each, so the sum may exceed 255. The clamp
                    // keeps every channel within one byte before packing. Adding 127 before
                    // dividing by 255 rounds to nearest.
                    da = da > 255 ? 255 : da;
                    
                    int dr = (((((src >>> 16) & 0xff)*(mask & 0xff) + 127)/255)*faR + ((dst >>> 16) & 0xff)*fbR + 127)/255;
                    dr = dr > 255 ? 255 : dr;
                    
                    int dg = (((((src >>> 8) & 0xff)*((mask >>> 8) & 0xff) + 127)/255)*faG + ((dst >>> 8) & 0xff)*fbG + 127)/255;
                    dg = dg > 255 ? 255 : dg;
                    
                    int db = ((((src & 0xff)*((mask >>> 16) & 0xff) + 127)/255)*faB + ((dst & 0xff))*fbB + 127)/255;
                    db = db > 255 ? 255 : db;
                    
                    // Set the output back into the image
                    dstPixels[dst_pix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                }
            }
            
        }
    }

}
