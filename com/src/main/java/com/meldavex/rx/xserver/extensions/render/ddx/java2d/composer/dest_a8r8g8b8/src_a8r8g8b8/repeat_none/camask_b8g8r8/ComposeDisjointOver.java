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
 * Computes the Disjoint Over of a source and destination image using a Component Alpha mask image
 * where the source image does not repeat itself
 */
public class ComposeDisjointOver implements IComposer {
    /**
     * The mask must be backed by a DataBufferInt. Its low byte scales red, bits 8-15 scale green
     * and bits 16-23 scale blue.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        
        IDDXDrawable dw = dstPicture.getDrawable().getDDXDrawable();
        // Unlike the reverse composers, this one reads source pixels, using the source drawable's
        // own buffer and stride.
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
        
        // These are the source's right and bottom edges in surface coordinates. The box is clipped
        // to them below.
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
                    
                    // Destination factor computation: Fb, Fbr, Fbg, Fbb
                    int fbDiv = dst >>> 24;
                    
                    // A zero destination alpha takes the factor as 1 instead of dividing by zero.
                    // fbA uses the source alpha in place of the mask.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (src >>> 24))) / fbDiv;
                    // For srcA = 255, maskR = 128 and dstA = 255 the factor is 127. For dstA = 64
                    // it is 506, which is clamped to 255.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (src >>> 24) * (mask & 0xff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (src >>> 24) * ((mask >>> 8) & 0xff)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (src >>> 24) * ((mask >>> 16) & 0xff)) / fbDiv;
                    
                    fbA = fbA > 255 ? 255 : fbA;
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;
                    
                    // Composite with a source factor of 1 and the destination factors above; each
                    // source colour is weighted by its mask channel.
                    int da = (255*(src >>> 24) + (dst >>> 24)*fbA + 127)/255;
                    // The clamp keeps every channel within one byte, so packing cannot spill into
                    // the neighbouring channel.
                    da = da > 255 ? 255 : da;
                    
                    int dr = ((mask & 0xff)*((src >>> 16) & 0xff) + ((dst >>> 16) & 0xff)*fbR + 127)/255;
                    dr = dr > 255 ? 255 : dr;
                    
                    int dg = (((mask >>> 8) & 0xff)*((src >>> 8) & 0xff) + ((dst >>> 8) & 0xff)*fbG + 127)/255;
                    dg = dg > 255 ? 255 : dg;
                    
                    int db = (((mask >>> 16) & 0xff)*(src & 0xff) + ((dst & 0xff))*fbB + 127)/255;
                    db = db > 255 ? 255 : db;
                    
                    dstPixels[dst_pix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                }
            }

        }
    }

}
