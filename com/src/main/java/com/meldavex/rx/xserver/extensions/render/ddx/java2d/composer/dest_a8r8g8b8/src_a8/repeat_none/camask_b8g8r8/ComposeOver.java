/*
 * Blends an 8-bit alpha source over a covered a8r8g8b8 destination through a per-channel mask,
 * writing each pixel back in place. compose folds negative source offsets into the destination
 * offset and cuts each clip box to the source extent mapped into destination space. It then walks
 * each row with source, destination and mask indexes that step together. Destination alpha gains
 * the source alpha, and each colour channel is only attenuated, never brightened.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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
 * Composes source alpha over an a8r8g8b8 destination through a per-channel mask. The source
 * contributes alpha only, and destination colour is scaled by 255 minus the source alpha times the
 * mask.
 */
public class ComposeOver implements IComposer
{
    /**
     * Per-channel mask with red in the low byte, then green and blue; it is indexed as ints from
     * (dstX, dstY) with the image width as stride.
     */
    private final BufferedImage maskImage;
    
    public ComposeOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,                                                                          
                        int srcX, int srcY,
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // The mask raster must be int-backed, or this cast throws ClassCastException.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A missing clip covers the destination drawable's extents.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());    
        }

        // Folding a negative source offset into the destination (srcX -1 with dstX 0 becomes 0 and
        // 1) keeps toDestX unchanged but moves the mask origin one column right.
        if (srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
   
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes are trimmed to the source area in destination space; boxes trimmed to nothing
            // run no rows.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;
            
            for (int y = dy1; y < dy2; ++y)
            {
                // Start indexes for the row: the source via toDest in bytes, the destination in
                // surface ints, and the mask from its origin.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; ++x)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The alpha factor is 255 minus the source alpha, so destination alpha is kept
                    // where the source leaves room.
                    int fbA = 0xFF - (sv & 0xFF);
                    // Each colour factor is 255 minus the rounded product of source alpha and
                    // mask: source 255 with mask 128 gives 255 - 128 = 127, so red 200 becomes
                    // (25400 + 127) / 255 = 100.
                    int fbR = 255 - ((sv & 0xFF) * (mv & 0xFF) + 127) / 255;
                    int fbG = 255 - ((sv & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255;
                    int fbB = 255 - ((sv & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255;
                    
                    // Alpha is the source alpha plus the destination alpha scaled by what the
                    // source leaves: source 128 over alpha 100 gives (32640 + 12700 + 127) / 255 =
                    // 178.
                    int da = (255 * (sv & 0xFF) + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255)
                        da = 255;
                    
                    // Green 100 with mask 0 stays (25500 + 127) / 255 = 100. With source and mask
                    // 255 it becomes 0.
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = ((dv & 0xFF) * fbB + 127) / 255;
                   
                    // Packs the four channels and overwrites the destination pixel before the
                    // indexes advance.
                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }

}
