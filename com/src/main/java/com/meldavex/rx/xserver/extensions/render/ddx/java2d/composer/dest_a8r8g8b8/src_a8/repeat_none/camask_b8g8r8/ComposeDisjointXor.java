/*
 * Recomputes each covered pixel of an a8r8g8b8 destination from an 8-bit alpha source and a
 * per-channel mask, using blend factors that divide by the source alpha, a mask byte or the
 * destination alpha and are clamped to 255. compose first folds negative source offsets into the
 * destination offset. It then cuts every clip box to the source extent mapped into destination
 * space, and walks each row with three indexes that step together through source, destination and
 * mask storage. The source supplies alpha only, so destination colour is scaled but never added
 * to, and the destination is overwritten in place.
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

public class ComposeDisjointXor implements IComposer
{
    /**
     * Mask whose int pixels carry one weight per colour channel; compose indexes it from (dstX,
     * dstY) after the offset adjustment and uses the image width as its row stride.
     */
    private final BufferedImage maskImage;
    
    public ComposeDisjointXor(BufferedImage maskImage)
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
        // Destination storage holds one a8r8g8b8 pixel per int, so its stride counts ints, while
        // the source below holds one alpha byte per pixel.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // The cast needs an int-backed mask raster; any other buffer type throws
        // ClassCastException here.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // With no clip, the whole destination drawable is the clip.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());    
        }

        // A negative source offset moves the start right in both images: srcX -3 with dstX 10
        // becomes srcX 0 and dstX 13, which also moves the mask origin to column 13.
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
   
        // Maps source coordinates to destination ones; the adjustment above leaves it unchanged
        // (10 - (-3) = 13 - 0).
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is cut to the source rectangle in destination space: with toDestX 8, srcX 2
            // and a 50-wide source with translation 0, columns stay within 10 to 58. A box left
            // empty skips the loops below.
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
                // Row starts: the source index maps back through toDest, the destination index is
                // in surface coordinates, and the mask index is relative to the mask origin.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; ++x)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The source factor per channel is min(255, 255 * (255 - dest alpha) / mask),
                    // and a zero mask gives the full 255; alpha divides by the source alpha. With
                    // dest alpha 128 and mask 255 the factor is 127. With mask 64 it is 506,
                    // clamped to 255.
                    int faDivA = sv & 0xFF;
                    // Mask bytes pair, low to high, with red, green and blue.
                    int faDivR = 0xFF & mv;
                    int faDivG = 0xFF & (mv >>> 8);
                    int faDivB = 0xFF & (mv >>> 16);
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivA;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivB;

                    if (faA > 255)
                        faA = 255;
                    if (faR > 255)
                        faR = 255;
                    if (faG > 255)
                        faG = 255;
                    if (faB > 255)
                        faB = 255;

                    // The alpha factor is 255 * (255 - source) / dest alpha. Colour factors are
                    // (65025 - source * mask) / dest alpha, clamped; dest alpha 200 with source 255
                    // and mask 100 gives 197. A zero dest alpha keeps every factor at 255.
                    int fbDiv = dv >>> 24;
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (sv & 0xFF)) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv & 0xFF) * (mv & 0xFF)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv & 0xFF) * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv & 0xFF) * ((mv >>> 16) & 0xFF)) / fbDiv;

                    if (fbA > 255)
                        fbA = 255;
                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;

                    // Alpha sums both terms and can exceed 255 before the clamp. Source 255 over
                    // dest alpha 128 gives faA 127 and fbA 0, so (32385 + 127) / 255 = 127.
                    int da = (((sv & 0xFF) * faA + (dv >>> 24) * fbA + 127) / 255);
                    if (da > 255)
                        da = 255;
                    // Colour comes from the destination only, and the +127 rounds to nearest. Red
                    // 200 with fbR 197 gives (39400 + 127) / 255 = 155. No clamp is needed because
                    // both factors are at most 255.
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = ((dv & 0xFF) * fbB + 127) / 255;

                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);
                    
                    // All three indexes step one element per pixel, keeping source, destination
                    // and mask aligned along the row.
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }

}
