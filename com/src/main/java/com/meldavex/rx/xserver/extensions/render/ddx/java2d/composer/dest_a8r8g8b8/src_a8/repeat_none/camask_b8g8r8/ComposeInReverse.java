/*
 * Multiplies every channel of a covered a8r8g8b8 destination pixel in place by a factor taken from
 * the 8-bit source alpha and, for colour, from the mask. compose folds negative source offsets
 * into the destination offset and cuts each clip box to the source extent mapped into destination
 * space. It then walks each row with destination, mask and source indexes stepping together.
 * Factors never exceed 255, so no clamping is needed.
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
 * Scales an a8r8g8b8 destination per channel by the source alpha times a mask. Only the source
 * alpha is read from the source.
 */
public class ComposeInReverse implements IComposer
{
    /**
     * Per-channel mask with red in the low byte, then green, then blue; it is read as ints with
     * the image width as row stride, relative to (dstX, dstY).
     */
    private final BufferedImage maskImage;
    
    public ComposeInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,                                                                          
                        int srcX, int srcY,
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only the source alpha bytes are read.
        byte[] srcRawStorage = (byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
        int srcStride = srcPicture.getDrawable().getDDXDrawable().getBuffer().getStorageStride();
        // Requires an int-backed mask raster, or the cast throws ClassCastException.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());    
        }

        // Clamping the source start to 0 moves dstX by the same amount, so srcX -4 with dstX 20
        // gives dstX 24 and moves the mask origin with it; dstX - srcX stays 24.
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

            // Each box is trimmed to the source rectangle offset by toDest; a box left empty runs
            // no rows.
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
                // The destination is indexed in surface coordinates with an int stride, the mask
                // from its own origin, and the source byte array through the toDest offset.
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                
                for (int x = dx1; x < dx2; ++x)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    byte sv = srcRawStorage[srcix];

                    // The alpha factor is the source alpha. Colour channels scale by the source
                    // alpha times the mask: red 200 with source 255 and mask 128 gives (25600 +
                    // 127) / 255 = 100.
                    int fbA = (sv & 0xFF);
                    int fbR = ((sv & 0xFF) * (mv & 0xFF) + 127) / 255;
                    int fbG = ((sv & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255;
                    int fbB = ((sv & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255;

                    // Alpha 200 under source alpha 128 becomes (25600 + 127) / 255 = 100; a zero
                    // source alpha clears the whole pixel.
                    int da = (((dv >>> 24) * fbA + 127) / 255);
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = ((dv & 0xFF) * fbB + 127) / 255;

                    // Each channel stays within 0..255, so the shifted fields cannot overlap.
                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);
                    
                    ++dstix;
                    ++maskix;
                    ++srcix;
                }
            }
        }
    }
}
